/*
 * Checks numeric resource literals against the resources they are meant to name. Ids and names are
 * paired by index and compared with the package-qualified name that the Resources lookup reports.
 * After that, a layout constant, two string lookups and a colour are checked directly.
 */
package com.tordaro.install;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The numeric resource ids of the code, pinned by res/values/public.xml, name the resources the code means. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void literalsResolveToTheirResources() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // ids[i] pairs with names[i], so an id that is added or moved must be matched at the same
        // position in names.
        int[] ids = {2130771992, 2130771993, 2130771994, 2130968629, 2130968631, 2130968637, 2130968672, 2131034203,
                2131099752, 2131165271, 2131165308, 2131165309, 2131165314, 2131165330, 2131165335, 2131165341,
                2131165345, 2131165366, 2131165379, 2131165387, 2131165390, 2131165435, 2131165640, 2131165645,
                2131165652, 2131361829, 2131361830, 2131361832, 2131361833, 2131361837, 2131361838, 2131361839,
                2131361842, 2131361843, 2131361844, 2131361867, 2131361868, 2131361875, 2131361877, 2131427328,
                2131427331, 2131427340, 2131427342, 2131427343, 2131427344, 2131427345, 2131427346, 2131427347,
                2131427352, 2131427353, 2131427355, 2131427356, 2131427361, 2131492938, 2131492994, 2131493012};
        String[] names = {"anim/push_out_left", "anim/slide_in_right", "anim/slide_out_right", "color/divideLineGray",
                "color/colorAccent", "color/colorDivider", "color/colorGreyText", "dimen/divider_height",
                "drawable/bk_game_tag", "id/container", "id/size", "id/info", "id/icon", "id/more", "id/actionText",
                "id/image", "id/actionIcon", "id/mask", "id/badge", "id/actionButton", "id/contentLayer", "id/progress",
                "id/tv_subtitle", "id/tv_title", "id/tag", "layout/activity_main", "layout/activity_my_collection",
                "layout/activity_my_subscribe", "layout/activity_download_tasks", "layout/activity_recover_password",
                "layout/activity_recover_password_step2", "layout/activity_register", "layout/activity_user_info",
                "layout/item_download_task", "layout/item_file", "layout/item_screenshot", "layout/item_game",
                "layout/popup_comment_reply", "layout/item_banner", "mipmap/ic_arrow_down", "mipmap/ic_arrow_up",
                "mipmap/ic_action_download", "mipmap/ic_tab_home", "mipmap/ic_tab_home_selected", "mipmap/ic_launcher",
                "mipmap/ic_like_action", "mipmap/ic_liked_action", "mipmap/shape_oval", "mipmap/ic_tab_file",
                "mipmap/ic_tab_file_selected", "mipmap/ic_tab_mine", "mipmap/ic_tab_mine_selected",
                "mipmap/ic_action_pause", "string/bound", "string/unbound", "string/reply_hint"};
        // The loop runs over ids.length. A names array shorter than ids throws
        // ArrayIndexOutOfBoundsException, and extra names past the end are never checked.
        for (int i = 0; i < ids.length; i++) {
            // getResourceName returns the package name, a colon, then type/name, such as
            // layout/activity_main.
            assertEquals("com.tordaro.install:" + names[i], res.getResourceName(ids[i]));
        }
        // Ties the generated R constant to the literal, so any change to the pinned id fails here.
        assertEquals(R.layout.activity_main, 2131361829);
        assertEquals("已绑定", res.getString(2131492938));
        // The string takes one format argument, which appears after the fixed prefix.
        assertEquals("回复 张三", res.getString(2131493012, "张三"));
        // Compares resolved colour values, with a null theme, rather than ids.
        assertEquals(res.getColor(R.color.colorAccent, null), res.getColor(2130968631, null));
    }
}
