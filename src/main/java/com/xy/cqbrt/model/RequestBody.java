/*
 * Empty base for the request bodies, so any subclass fits RequestData.body.
 */
package com.xy.cqbrt.model;

public class RequestBody {

}
