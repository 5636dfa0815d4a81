package jp.co.zalrerex.LabelPrintForBrother;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startCopiesBundledDataAndListsFourRows() {
        MainActivity activity = AppTest.startMain();
        assertTrue(AppTest.files("WebApp/SampleApp/index.html").isFile());
        assertTrue(AppTest.files("NativeApp/Documents/QL-720NW/sample.pdf").isFile());
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(4, list.getAdapter().getCount());
        String[] captions = { "Document", "Template", "File transfer", "Sample app" };
        for (int i = 0; i < 4; i++) {
            TextView caption = list.getAdapter().getView(i, null, list).findViewById(R.id.TextView);
            assertEquals(captions[i], caption.getText().toString());
        }
    }
}
