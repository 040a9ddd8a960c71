/*
 * Exercises CarAddActivity through AppDriver in three cases: adding a car with a plate and three
 * licence photos, refusing a submit without photos, and editing a car the operator failed. Each
 * test signs in and reaches the screen from the cars tab. It checks the outcome both in
 * AppServer's state, through describeCar, and in the list text after returning to MainActivity.
 * The helpers read text views, pick a plate shorthand from the pop-up grid, wait for compressed
 * photos in the activity's cache folder, and build a blank JPEG for cars made on the server side.
 */
package com.evdevex.btc;

import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdevex.btc.car.add.View.CarAddActivity;
import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.core.Main.View.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Adding a car and editing a failed one (CarAddActivity). */
@RunWith(RobolectricTestRunner.class)
public class CarAddTest {
    static final String ME = "13800000001", PASSWORD = "abc123";
    AppDriver app;

    @Before
    public void start() {
        app = new AppDriver();
    }

    @Test
    public void addACarWithItsPlateAndThreePhotosThenItWaitsForCheck() {
        app.signIn(ME, PASSWORD).click(R.id.ll_car_manager).click(R.id.ll_add_car);
        pickShorthand("京");
        // Leaving with back after typing must keep the draft, which the reopened screen below
        // shows again.
        app.type(R.id.et_car_number, "A12345").back();
        // the plate typed last time is there again
        app.click(R.id.ll_add_car);
        assertEquals("京A12345", text(R.id.tv_car_plate_shorthand) + text(R.id.et_car_number));
        // the licence's front from the camera, once its permission is granted; the other two from the gallery
        app.click(R.id.ll_vehicleLicense_front).click(R.id.tv_uiot_camera);
        // The camera source asks for the permission first; the positive button then leads to the
        // system request, answered as granted.
        assertTrue(app.dialog(), app.dialog().contains("需要相机权限"));
        app.click(R.id.bt_uiot_positive).answerPermissions(true).answerPicture().answerPicture();
        app.click(R.id.ll_vehicleLicense_back).click(R.id.tv_uiot_album).answerPicture().answerPicture();
        app.click(R.id.ll_vehicleLicense_people).click(R.id.tv_uiot_album).answerPicture().answerPicture();
        // Submitting only after all three compressed files exist makes sure the submit carries all
        // three photos.
        photos("_front.jpg", "_back.jpg", "_people.jpg");
        app.click(R.id.tv_submit).top(MainActivity.class);
        // The described car must end with audit=1 and papers=3, meaning waiting for check with
        // three photos stored; the message shows the full description if it fails.
        assertTrue(AppServer.state().describeCar("京A12345"), AppServer.state().describeCar("京A12345").endsWith("audit=1 papers=3"));
        assertTrue(app.screen(), app.screen().contains("tv_car_num: 京A12345\n  tv_car_item_middle_left: 状态:\n  tv_car_item_middle_right: 审核中"));
    }

    @Test
    public void aNewCarNeedsItsPhotos() {
        app.signIn(ME, PASSWORD).click(R.id.ll_car_manager).click(R.id.ll_add_car);
        // No photo is added, so the submit stops at the first missing photo and nothing reaches
        // the server, as the null lookup below confirms.
        app.type(R.id.et_car_number, "A12345").click(R.id.tv_submit);
        assertTrue(app.toast(), app.toast().contains("请上传行驶证正页照片"));
        assertNull(AppServer.state().describeCar("粤A12345"));
    }

    @Test
    public void editAFailedCarNeedsAChangeThenGoesBackToCheck() {
        AppServer.state().addMember(ME, "张三", PASSWORD);
        // The car is stored with a real JPEG, so the edit screen can decode its pictures into
        // bitmaps, as checked at the ImageView below.
        int id = AppServer.state().addCar(ME, "粤A11111", jpeg());
        // false fails the car with a reason, which gives its row the revise button that tapButton
        // then taps.
        AppServer.state().checkCar(id, false, "照片不清");
        CarsTest.tapButton(app.signIn(ME, PASSWORD).click(R.id.ll_car_manager), R.id.lv_my_car, "粤A11111");
        // the car's plate and its three pictures from the server
        assertEquals("编辑车辆 粤A11111", text(R.id.tv_title) + " " + text(R.id.tv_car_plate_shorthand) + text(R.id.et_car_number));
        // In edit mode the pictures from the server are cached under names ending in _edit.
        photos("_front_edit.jpg", "_back_edit.jpg", "_people_edit.jpg");
        assertTrue(((ImageView) app.find(R.id.iv_vehicleLicense_people)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        app.click(R.id.tv_submit);
        // A form with nothing changed is refused with a toast and is not sent.
        assertTrue(app.toast(), app.toast().contains("信息没有修改"));
        app.type(R.id.et_car_number, "A11112").click(R.id.tv_submit).top(MainActivity.class);
        // The id stays the same after the plate changes, so the edit updated the existing car and
        // put it back to check (audit=1) with its three papers.
        assertEquals("id=" + id + " audit=1 papers=3", AppServer.state().describeCar("粤A11112"));
        assertTrue(app.screen(), app.screen().contains("tv_car_num: 粤A11112\n  tv_car_item_middle_left: 状态:\n  tv_car_item_middle_right: 审核中"));
    }

    String text(int id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    /** Taps the shorthand and, in the grid that drops down, the given one. */
    void pickShorthand(String shorthand) {
        app.click(R.id.tv_car_plate_shorthand);
        // The shorthand grid opens in its own window, the newest in WindowManagerGlobal's list, so
        // the search starts from the last window view.
        java.util.List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        View v = windows.get(windows.size() - 1);
        while (!(v instanceof GridView)) v = ((android.view.ViewGroup) v).getChildAt(0);
        GridView grid = (GridView) v;
        // A shorthand's grid position is its index in R.array.short_hand; getChildAt(i) also needs
        // that item to be laid out.
        int i = Arrays.asList(app.top().getResources().getStringArray(R.array.short_hand)).indexOf(shorthand);
        grid.performItemClick(grid.getChildAt(i), i, i);
        app.settle();
    }

    /** Waits until the screen has compressed each photo into its cache (file names ending so). */
    void photos(String... endings) {
        // getPhotos_cache is the folder where the activity writes compressed photos.
        File dir = new File(((BActivity) app.top(CarAddActivity.class)).getPhotos_cache());
        app.until(() -> {
            String[] names = dir.list();
            int n = 0;
            // Each ending counts the cached names ending with it; a null listing, as when the
            // folder does not exist yet, counts as none.
            for (String e : endings) for (String name : names == null ? new String[0] : names) if (name.endsWith(e)) n++;
            // Done once the count reaches the number of endings, for example 3 for front, back and
            // people.
            return n == endings.length;
        });
        app.settle();
    }

    static byte[] jpeg() {
        try {
            // A black 320x200 RGB image that ImageIO encodes as JPEG, which Android can decode.
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(320, 200, java.awt.image.BufferedImage.TYPE_INT_RGB);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "jpg", out);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            // Rethrown unchecked, so jpeg() can be called inside expressions with no throws
            // clause.
            throw new IllegalStateException(e);
        }
    }
}
