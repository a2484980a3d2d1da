/*
 * Builds an InAppMessageView from an empty DownloadInfo under Robolectric and checks, in one pass,
 * its view tree, the images its handler sets and the switch to a web page.
 */
package cn.jpush.android.data;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.ui.WebPageClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InAppMessageViewTest {

    @Test
    public void buildsCardStarRowAndWebPageAndSetsImages() {
        InAppMessageView view = new InAppMessageView(RuntimeEnvironment.getApplication(), new DownloadInfo());
        LinearLayout outer = (LinearLayout) view.getChildAt(0);
        // The three children are the header, the scrolling content and the button row, in that
        // order.
        assertEquals(3, outer.getChildCount());
        LinearLayout header = (LinearLayout) outer.getChildAt(0);
        assertSame(view.headerImage, header.getChildAt(0));
        LinearLayout content = (LinearLayout) ((ScrollView) outer.getChildAt(1)).getChildAt(0);
        assertEquals(5, content.getChildCount());
        LinearLayout stars = (LinearLayout) ((LinearLayout) content.getChildAt(1)).getChildAt(1);
        // the star art's asset names are hidden (InAppMessageView.strings[3], [5]): the pattern's two stars stay blank
        assertEquals(2, ((LinearLayout) stars.getChildAt(0)).getChildCount());
        int count = Integer.parseInt(((TextView) stars.getChildAt(1)).getText().toString());
        // The count text must parse as an int in 200..2199.
        assertTrue(count >= 200 && count < 2200);

        Bitmap top = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        view.topBitmap = top;
        view.handler.sendEmptyMessage(0);
        view.handler.sendEmptyMessage(1);
        // idle runs the messages queued on the main looper before the images are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(top, ((BitmapDrawable) view.headerImage.getDrawable()).getBitmap());
        // No bottom bitmap was set, so after both messages the bottom image must still have no
        // drawable.
        assertNull(view.bottomImage.getDrawable());

        view.showWebPage("http://127.0.0.1/page", false, false);
        assertEquals(View.GONE, header.getVisibility());
        // The web page replaces all five content children with a single WebView.
        assertEquals(1, content.getChildCount());
        WebView web = (WebView) content.getChildAt(0);
        assertEquals("http://127.0.0.1/page", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getWebViewClient() instanceof WebPageClient);
        LinearLayout buttons = (LinearLayout) outer.getChildAt(2);
        // With the web page shown, the first button is hidden and the second is visible.
        assertEquals(View.GONE, buttons.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, buttons.getChildAt(1).getVisibility());
    }
}
