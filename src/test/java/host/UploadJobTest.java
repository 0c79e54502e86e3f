/*
 * Checks the example's S3 upload. init starts the device, initialises the SDK and copies a PNG
 * asset to a temporary file to upload. The success test expects a PUT into the uploads bucket and
 * a URL that serves bytes beginning with the JPEG marker, so the picture must be turned into a
 * JPEG before it is uploaded; the failure test covers a wrong path and emptied S3 settings.
 */
package host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.solmelin.api.Settings;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 34: the example's AsyncS3ImageUploader puts a picture to S3 and gets its URL. */
@RunWith(RobolectricTestRunner.class)
public class UploadJobTest {
    private File picture;

    @Before
    public void init() throws Exception {
        Device.start(null);
        Device.run("inidSDK");
        picture = File.createTempFile("picture", ".png");
        try (InputStream in = Device.front().getAssets().open("Solmelin/bt_close.png")) {
            // REPLACE_EXISTING is needed because createTempFile has already made the file.
            Files.copy(in, picture.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @After
    public void close() {
        Device.stop();
    }

    @Test
    public void uploadStoresTheJpegAndGivesItsUrl() throws Exception {
        List<String> out = Device.run("SdkExample.upload " + picture);
        assertTrue(out.toString(), out.stream().anyMatch(l -> l.startsWith("s3: PUT darkeden-uploads/example-")));
        // 18 is the length of "example: uploaded ", so what remains is the URL.
        String url = out.stream().filter(l -> l.startsWith("example: uploaded ")).findFirst().get().substring(18);
        try (InputStream in = new URL(url).openStream()) {
            byte[] jpeg = in.readAllBytes();
            // Every JPEG file begins with the bytes FF D8.
            assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, new byte[] {jpeg[0], jpeg[1]});
        }
    }

    @Test
    public void missingFileOrMissingSettingsFail() throws Exception {
        List<String> out = Device.run("SdkExample.upload " + picture + ".missing");
        // A wrong path fails before any upload, with a toast of its own.
        assertTrue(out.contains("toast: 이미지 파일 경로가 올바르지 않습니다.") && out.contains("example: upload failed"));
        // With empty S3 settings the upload fails with a different toast.
        Settings.setAwsS3(new JSONObject());
        out = Device.run("SdkExample.upload " + picture);
        assertTrue(out.contains("toast: 이미지 업로드에 실패했습니다.") && out.contains("example: upload failed"));
    }
}
