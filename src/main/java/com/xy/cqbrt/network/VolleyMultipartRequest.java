/*
 * Volley POST request that sends string parameters and files as one multipart/form-data body and
 * hands the response text to a listener. Callers add parameters and attachments first. The body is
 * then built by an explicit buildRequest call or lazily on the first getBody, and anything added
 * afterwards is not sent unless buildRequest runs again. The per-instance boundary appears both in
 * the content type header and between the parts, so the two always match. Response bytes are
 * decoded with the charset named in the headers.
 */
package com.xy.cqbrt.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.squareup.okhttp.MediaType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * multipart/form-data POST: string params and file parts; the answer is read as a String.
 */
public class VolleyMultipartRequest extends Request<String> {

	/**
	 * The timestamp makes the boundary unlikely to appear inside the parts; it is not checked
	 * against their content.
	 */
	private final String boundary = "----cqbrt" + System.currentTimeMillis();
	private final Response.Listener<String> mListener;
	private final Map<String, String> mStringParams = new HashMap<String, String>();
	/**
	 * Each entry is {MediaType, field name, File}, read back by index in buildRequest.
	 */
	private final List<Object[]> mAttachments = new ArrayList<Object[]>();
	private byte[] mBody;

	public VolleyMultipartRequest(String url, Response.ErrorListener errorListener,
			Response.Listener<String> listener) {
		super(Method.POST, url, errorListener);
		mListener = listener;
	}

	public void addStringParams(Map<String, String> params) {
		mStringParams.putAll(params);
	}

	public void addAttachment(MediaType type, String name, File file) {
		mAttachments.add(new Object[] { type, name, file });
	}

	/** 把参数和文件写成请求体 */
	public void buildRequest() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			for (Map.Entry<String, String> e : mStringParams.entrySet()) {
				// Each string part consists of a boundary line, a disposition with the field name,
				// a text/plain UTF-8 type, a blank line, and then the value.
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
				out.write(e.getValue().getBytes("UTF-8"));
				out.write("\r\n".getBytes("UTF-8"));
			}
			for (Object[] attachment : mAttachments) {
				File file = (File) attachment[2];
				// The MediaType is concatenated through its toString, which gives the content type
				// text such as image/jpeg.
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + attachment[1]
						+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: " + attachment[0]
						+ "\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				try {
					byte[] buf = new byte[8192];
					// Copies the file in 8 KB chunks; read returns -1 at end of file, which ends
					// the loop.
					for (int n; (n = in.read(buf)) > 0;)
						out.write(buf, 0, n);
				} finally {
					in.close();
				}
				out.write("\r\n".getBytes("UTF-8"));
			}
			// The boundary followed by two dashes is the closing delimiter that ends the body.
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Even after an IOException, the bytes written so far become the body, so a failed file
		// read still yields a shorter request body.
		mBody = out.toByteArray();
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + boundary;
	}

	@Override
	public byte[] getBody() {
		// Lazy build: only the first call builds, so later calls return the same bytes.
		if (mBody == null)
			buildRequest();
		return mBody;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			// Volley's parseCharset falls back to ISO-8859-1 when the headers name no charset; an
			// unsupported charset name drops to the platform default below.
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			parsed = new String(response.data);
		}
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}
}
