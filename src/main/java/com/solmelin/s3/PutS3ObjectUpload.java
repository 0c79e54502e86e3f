/*
 * Signs a PUT of the image bytes with the AWS SDK's S3 signer, then sends the request itself over
 * HttpURLConnection, copying the signed headers across. The signature covers the endpoint, path
 * and headers. For that reason the URL is built from the same endpoint, bucket and name as the
 * signed request, and changing one without the other breaks the signature.
 */
package com.solmelin.s3;

import android.text.TextUtils;

import com.amazonaws.DefaultRequest;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.http.HttpMethodName;
import com.amazonaws.services.s3.internal.AWSS3V4Signer;
import com.solmelin.api.Settings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Map;

/**
 * Uploads one image to S3 with a signed PUT (path-style). The AWS SDK's S3 signer signs it; the
 * endpoint is the "endpoint" of the S3 settings from the init reply, else the region's AWS endpoint.
 */
public class PutS3ObjectUpload {

	/** Puts the bytes as name into the bucket and returns the object's URL; throws on failure. */
	public static String putS3File(String bucket, String region, String key, String secret, String name, ByteArrayOutputStream baos) throws Exception {
		String endpoint = Settings.getAwsS3().optString("endpoint");
		if (TextUtils.isEmpty(endpoint)) {
			// The fallback host is built by placing the region name after "s3.".
			endpoint = "https://s3." + region + ".amazonaws.com";
		}
		byte[] bytes = baos.toByteArray();
		DefaultRequest<Void> request = new DefaultRequest<Void>("Amazon S3");
		request.setHttpMethod(HttpMethodName.PUT);
		request.setEndpoint(URI.create(endpoint));
		request.setResourcePath("/" + bucket + "/" + name);
		request.addHeader("Content-Type", "image/jpeg");
		request.addHeader("Content-Length", String.valueOf(bytes.length));
		request.setContent(new ByteArrayInputStream(bytes));
		AWSS3V4Signer signer = new AWSS3V4Signer();
		signer.setServiceName("s3");
		signer.setRegionName(region);
		signer.sign(request, new BasicAWSCredentials(key, secret));

		String url = endpoint + "/" + bucket + "/" + name;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("PUT");
		conn.setDoOutput(true);
		for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
			// Content-Length is left out because setFixedLengthStreamingMode supplies it from the
			// byte count. Every other signed header is copied, including the authorization
			// produced by sign.
			if (!header.getKey().equals("Content-Length")) conn.setRequestProperty(header.getKey(), header.getValue());
		}
		conn.setFixedLengthStreamingMode(bytes.length);
		OutputStream out = conn.getOutputStream();
		out.write(bytes);
		out.close();
		// Only 200 counts as success. Any other code throws, with that code in the message.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("S3 upload failed: " + conn.getResponseCode());
		}
		// The returned URL is the path-style object address: the bucket, then the name, under the
		// endpoint.
		return url;
	}
}
