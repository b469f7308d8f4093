package com.xy.cqbrt.base;

/**
 * Base Cell holding one item of data; subclasses give the type, the view and the binding.
 */
public abstract class RVBaseCell<T> implements Cell {

    public T mData;

    public RVBaseCell(T t) {
        mData = t;
    }

    @Override
    public void releaseResource() {
        // nothing held by default
    }
}
