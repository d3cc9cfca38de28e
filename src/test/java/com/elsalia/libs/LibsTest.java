/*
 * Unit tests for the shared utilities and view helpers, run under Robolectric. They cover string
 * reshaping and escaping, the unique id format, custom button feedback, choosing a font from an
 * attribute, and routing popup menu clicks into an activity's option handling. Each test builds
 * its own activity and views and checks them through Robolectric shadows, so the tests share no
 * state.
 */
package com.elsalia.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;

import com.elsalia.libs.utils.FontViewUtils;
import com.elsalia.libs.utils.PopupMenuHelper;
import com.elsalia.libs.utils.SecureUtils;
import com.elsalia.libs.utils.StringUtils;
import com.elsalia.libs.views.CustomButtonWrapper;
import com.elsalia.rivetoile.centre.activity.actus.ActuDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LibsTest {

    @Test
    public void stringUtilsLines() {
        // The first letter is upper-cased and the rest lower-cased, accented letters included.
        assertEquals("Hello", StringUtils.getFirstLetterToUpperCase("hELLO"));
        assertEquals("É", StringUtils.getFirstLetterToUpperCase("é"));
        // The last line is dropped together with its separator, whether \n or \r\n. Text with a
        // single line is returned unchanged.
        assertEquals("a\nb", StringUtils.removeLastLine("a\nb\r\nc"));
        assertEquals("abc", StringUtils.removeLastLine("abc"));
        // Each of \r\n, \r and \n becomes one separator, which is " - " by default or the string
        // given.
        assertEquals("a - b - c", StringUtils.toSingleLine("a\r\nb\rc"));
        assertEquals("a/b", StringUtils.toSingleLine("a\nb", "/"));
        // Drops the last line, then joins the remaining lines on one line.
        assertEquals("a - b", StringUtils.noLastLineToSingleLine("a\nb\nc"));
        // Spaces and line breaks each become "+", and \r\n counts as one break.
        assertEquals("a+b+c", StringUtils.toUrlString("a b\r\nc"));
        // Both null and the empty string pass through every one of these methods unchanged.
        for (String empty : new String[]{null, ""}) {
            assertEquals(empty, StringUtils.getFirstLetterToUpperCase(empty));
            assertEquals(empty, StringUtils.removeLastLine(empty));
            assertEquals(empty, StringUtils.toSingleLine(empty));
            assertEquals(empty, StringUtils.noLastLineToSingleLine(empty));
            assertEquals(empty, StringUtils.toUrlString(empty));
            assertEquals(empty, StringUtils.escapeJavaAndPrepareString(empty));
        }
    }

    @Test
    public void stringUtilsUrisAndEscapes() {
        // A full URL is parsed as it is. Without a scheme, http is added so that the host is still
        // recognised.
        assertEquals(Uri.parse("https://www.example.org/a"), StringUtils.toUri("https://www.example.org/a"));
        assertEquals("www.example.org", StringUtils.toUri("www.example.org/a").getHost());
        assertEquals("http", StringUtils.toUri("www.example.org/a").getScheme());

        // An escape sequence that is already written out is not escaped a second time.
        assertEquals("a\\nb", StringUtils.escapeJavaAndPrepareString("a\\nb"));
        // Unlike the methods above, this one turns null into "".
        assertEquals("", StringUtils.prepareStringAndUnescapeJava(null));
        assertEquals("a\nb\t\"c\"", StringUtils.prepareStringAndUnescapeJava("a\\nb\\t\\\"c\\\""));
        // Three octal digits are a character, in Latin-1: \351 is é.
        assertEquals("été", StringUtils.prepareStringAndUnescapeJava("\\351t\\351"));
        // A doubled backslash before n still produces a newline.
        assertEquals("a\nb", StringUtils.prepareStringAndUnescapeJava("a\\\\nb"));
        // Octal escapes of two digits work both at the start and at the end of the text; \12 gives
        // a newline.
        assertEquals("\na", StringUtils.prepareStringAndUnescapeJava("\\12a"));
        assertEquals("x\n", StringUtils.prepareStringAndUnescapeJava("x\\12"));
        // A lone backslash at the end has nothing to escape and is kept.
        assertEquals("a\\", StringUtils.prepareStringAndUnescapeJava("a\\"));
    }

    @Test
    public void secureUtilsGivesAnUpperCaseUniqueIdEachCall() {
        String id = SecureUtils.generateUniqueId();
        // The id must be upper-case hexadecimal in groups of 8-4-4-4-12.
        assertTrue(id.matches("[0-9A-F]{8}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{12}"));
        // Two calls in a row must give different ids.
        assertNotEquals(id, SecureUtils.generateUniqueId());
    }

    @Test
    public void customButtonsGetTheRippleOrThePressedAlpha() {
        // setup drives the activity to the resumed state, so it can serve as a working context for
        // views.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The count is held in an array so that the lambda can increment it.
        final int[] clicks = {0};
        View.OnClickListener listener = v -> clicks[0]++;

        View ripple = new View(activity);
        // Passing true sets the given ripple drawable as background. The shadow tells which
        // resource the drawable came from.
        CustomButtonWrapper.createCustomButton(ripple, listener, true, com.elsalia.rivetoile.centre.R.drawable.custom_button_ripple_grey_bg);
        assertEquals(com.elsalia.rivetoile.centre.R.drawable.custom_button_ripple_grey_bg, shadowOf(ripple.getBackground()).getCreatedFromResId());
        ripple.performClick();

        View plain = new View(activity);
        CustomButtonWrapper.createCustomButton(plain, listener);
        // Without a ripple no background is set, and the press feedback comes from alpha instead.
        assertNull(plain.getBackground());
        long now = SystemClock.uptimeMillis();
        // A press lowers alpha to 0.6, and the release on the next event brings it back to 1.
        plain.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(0.6f, plain.getAlpha(), 0.001);
        plain.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(1f, plain.getAlpha(), 0.001);
        plain.performClick();
        // Both buttons call the same listener, once each.
        assertEquals(2, clicks[0]);
    }

    @Test
    public void fontToUsePicksTheAssetFontOrKeepsTheGivenOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet none = Robolectric.buildAttributeSet().build();
        // Whether the attribute set is empty or null, the default typeface comes back as the same
        // instance.
        assertSame(Typeface.SERIF, FontViewUtils.getTypefaceWithAttr(activity, none, Typeface.SERIF));
        assertSame(Typeface.SERIF, FontViewUtils.getTypefaceWithAttr(activity, null, Typeface.SERIF));
        // The value 3 selects no asset font, so the default is kept.
        AttributeSet other = Robolectric.buildAttributeSet().addAttribute(R.attr.fontToUse, "3").build();
        assertSame(Typeface.SERIF, FontViewUtils.getTypefaceWithAttr(activity, other, Typeface.SERIF));

        // Values 1 and 2 each select an asset font, recognised by the file name that the shadow
        // records.
        Typeface bold = FontViewUtils.getTypefaceWithAttr(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.fontToUse, "1").build(), Typeface.SERIF);
        Typeface light = FontViewUtils.getTypefaceWithAttr(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.fontToUse, "2").build(), Typeface.SERIF);
        assertTrue(shadowOf(bold).getFontDescription().getFamilyName().endsWith("RobotoCondensed-Bold.ttf"));
        assertTrue(shadowOf(light).getFontDescription().getFamilyName().endsWith("Roboto-Light.ttf"));
    }

    @Test
    public void thePopupMenuItemsReachTheActivityOptions() {
        // A real activity class is needed, because the menu item goes to its
        // onOptionsItemSelected.
        ActuDetailActivity activity = Robolectric.buildActivity(ActuDetailActivity.class).setup().get();
        View button = new View(activity);
        // The base PopupMenuHelper is used here, and the shadow exposes the popup it showed.
        new PopupMenuHelper().showMenu(activity, button, com.elsalia.rivetoile.centre.R.menu.menu_actu_detail);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(popup).isShowing());
        // The first item is clicked by calling the listener directly.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        // The share item of a detail with no news gives its error.
        assertEquals(activity.getString(com.elsalia.rivetoile.centre.R.string.activity_menu_footer_item_msg_err), ShadowToast.getTextOfLatestToast());
    }
}
