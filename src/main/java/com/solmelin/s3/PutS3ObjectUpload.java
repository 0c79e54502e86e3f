package com.solmelin.s3;

import android.text.TextUtils;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.solmelin.api.Settings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Uploads one image to S3 with a signed PUT (path-style). The endpoint is the "endpoint" of the
 * S3 settings from the init reply; without one, the region's AWS endpoint.
 */
public class PutS3ObjectUpload {

	/** Puts the bytes as name into the bucket and returns the object's URL; throws on failure. */
	public static String putS3File(String bucket, String region, String key, String secret, String name, ByteArrayOutputStream baos) throws Exception {
		AmazonS3ClientBuilder builder = AmazonS3ClientBuilder.standard()
				.withCredentials(new AWSStaticCredentialsProvider(new BasicAWSCredentials(key, secret)))
				.withPathStyleAccessEnabled(true)
				.withChunkedEncodingDisabled(true);
		String endpoint = Settings.getAwsS3().optString("endpoint");
		if (TextUtils.isEmpty(endpoint)) {
			builder.withRegion(region);
		} else {
			builder.withEndpointConfiguration(new AwsClientBuilder.EndpointConfiguration(endpoint, region));
		}
		AmazonS3 s3 = builder.build();
		try {
			byte[] bytes = baos.toByteArray();
			ObjectMetadata metadata = new ObjectMetadata();
			metadata.setContentLength(bytes.length);
			metadata.setContentType("image/jpeg");
			s3.putObject(new PutObjectRequest(bucket, name, new ByteArrayInputStream(bytes), metadata));
			return s3.getUrl(bucket, name).toString();
		} finally {
			s3.shutdown();
		}
	}
}
