/*
 * Robolectric tests for the gift provider, photo picking, event routing and pay-stage timing, each
 * checked through the events and params recorded on the FirebaseAnalytics instance. setUp clears
 * those records, removes the given_gift, enable_remove_new_order and nds_event_filter params from
 * ConfigServer and nulls OnlineConfigManager2's instance, so every test starts with these switches
 * off. A test turns a switch on through TestSupport.online. Results that arrive on another thread
 * are awaited with TestSupport.waitMain and a condition. Photo tests build a real GameAct and
 * answer its started intents through the Robolectric shadow.
 */
package app.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.common.common.AppEventManager;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.FileUtils;
import com.common.route.givengift.GivenGiftProvider;
import com.google.firebase.analytics.FirebaseAnalytics;

import happy.pixel.coloring.art.color.games.GameAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import app.config.OnlineConfigManager2;
import config.online.OnlineConfig;
import pay.order2.PayFlowTracker;
import router.ProviderManager;
import standin.ConfigServer;
import standin.PayServer;
import statistics.EventFilterManager;
import statistics.PhotoPickHelper;
import statistics.StatisticHelper;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class GiftsPhotosEventsTest {
    private Application app;
    private FirebaseAnalytics analytics;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        analytics = FirebaseAnalytics.getInstance(app);
        // Cleared so that the exact-list assertions below see only this test's events.
        analytics.events.clear();
        analytics.eventParams.clear();
        ConfigServer server = ConfigServer.start();
        server.params.remove("given_gift");
        server.params.remove("enable_remove_new_order");
        server.params.remove("nds_event_filter");
        // Nulling the cached instance makes the next config read start from the params just
        // removed, not from values an earlier test left behind.
        TestSupport.setStatic(OnlineConfigManager2.class, "instance", null);
        // the device's shared storage is there
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * getQryGivenGift answers through a callback, so the AtomicReference carries the list back and
     * waitMain waits until it is set. Null means "no answer yet", while an empty list is a real
     * answer.
     */
    private static List<Map<String, String>> query(GivenGiftProvider gifts) {
        AtomicReference<List<Map<String, String>>> answer = new AtomicReference<>();
        gifts.getQryGivenGift(answer::set);
        TestSupport.waitMain(() -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void givenGiftsComeOnceFromThePayServerWhenSwitchedOn() {
        PayServer.start();
        // Two grants, one for this device and one for another. Only G-1 may come back, with
        // quantity 2 read back as the string "2".
        PayServer.grant("pixelcoloring01", DevicesUtils.getDeviceId(), "G-1", "coins_500", 2);
        PayServer.grant("pixelcoloring01", "other-device", "G-2", "coins_100", 1);
        GivenGiftProvider gifts = ProviderManager.getInstance().getSingleProvider(GivenGiftProvider.class);
        // With given_gift off, the query still answers, with an empty list, rather than never
        // calling back.
        assertTrue(query(gifts).isEmpty());

        TestSupport.online("given_gift", "1");
        List<Map<String, String>> list = query(gifts);
        assertEquals(1, list.size());
        assertEquals("G-1", list.get(0).get("orderNo"));
        assertEquals("coins_500", list.get(0).get("prodId"));
        assertEquals("2", list.get(0).get("quantity"));
        assertTrue(analytics.events.contains("given_gift_query"));
        // asked once per run
        int asked = PayServer.queriedOn.size();
        assertTrue(query(gifts).isEmpty());
        assertEquals(asked, PayServer.queriedOn.size());

        // Reporting G-1 as received is async, so the test waits until the grant lists this device
        // in receivedBy.
        gifts.upSendGivenGiftResult("G-1");
        TestSupport.waitMain(() -> PayServer.grants.get(0).receivedBy.contains(DevicesUtils.getDeviceId()));
        assertTrue(analytics.events.contains("given_gift_received"));
        // A new provider object asks the server again. G-1 is now marked received by this device
        // and is not returned, so the list is empty.
        assertTrue(query(new GivenGiftProviderImp()).isEmpty());
    }

    @Test
    public void giftsGoToTheVerifyHostWhenNewOrdersAreRemoved() {
        PayServer.start();
        TestSupport.online("given_gift", "1");
        TestSupport.online("enable_remove_new_order", "1");
        query(new GivenGiftProviderImp());
        // With enable_remove_new_order on, the most recent query must have gone to VERIFY_PORT.
        // Only the last entry of queriedOn is checked.
        assertEquals(String.valueOf(PayServer.VERIFY_PORT), PayServer.queriedOn.get(PayServer.queriedOn.size() - 1));
    }

    /**
     * Writes a blank PNG of the given size. It serves as a picked photo and as the file the camera
     * would have written.
     */
    private static File image(File dir, String name, int width, int height) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void photoIsPickedFromThePickerOrTheCamera() throws Exception {
        Activity game = Robolectric.buildActivity(GameAct.class).setup().get();
        AtomicReference<String> path = new AtomicReference<>();

        PhotoPickHelper.pickPicFromAlbum(game, path::set);
        Intent picker = shadowOf(game).getNextStartedActivityForResult().intent;
        File picked = image(app.getCacheDir(), "photo.png", 40, 30);
        shadowOf(game).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // For a picker result, the callback gets the file path behind the returned Uri.
        assertEquals(picked.getPath(), path.get());

        PhotoPickHelper.pickPicFromAlbum(game, path::set);
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A cancelled pick reports an empty string, not null.
        assertEquals("", path.get());

        // the camera writes into the app's file, shared through the FileProvider
        PhotoPickHelper.pickPicFromCameraWithCompress(game, path::set);
        Intent capture = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(app.getPackageName() + ".fileprovider", output.getAuthority());
        assertEquals(app.getString(com.common.pay.R.string.no_camera_exist), ShadowToast.getTextOfLatestToast());
        // A 3000 by 2000 image is put where the helper expects the camera's output, temp_img.jpg
        // in the external cache dir.
        image(FileUtils.getExternalCacheDir(app), "temp_img.jpg", 3000, 2000);
        // Reset to null so that waitMain waits for this capture's callback and not for the "" left
        // by the cancel.
        path.set(null);
        shadowOf(game).receiveResult(capture, Activity.RESULT_OK, null);
        TestSupport.waitMain(() -> path.get() != null);
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Bounds-only decoding reads the size without loading pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path.get(), size);
        // The compressed copy is scaled so that its longer side is 1280. The 3000 side becomes
        // 1280, and only that maximum is asserted.
        assertEquals(1280, Math.max(size.outWidth, size.outHeight));
    }

    @Test
    public void noStorageMeansNoPick() {
        Activity game = Robolectric.buildActivity(GameAct.class).setup().get();
        // Storage is removed after setup, so the helper sees no shared storage at pick time.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        AtomicReference<String> path = new AtomicReference<>();
        PhotoPickHelper.pickPicFromCamera(game, path::set);
        // The callback runs at once with an empty path, next to the SD_not_exist toast.
        assertEquals("", path.get());
        assertEquals(app.getString(com.common.pay.R.string.SD_not_exist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eventsGoThroughTheConverterAndTheFilterToAnalytics() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("level", 4);
        AppEventManager.onNewEvent("level_done", params);
        assertEquals(List.of("level_done"), analytics.events);
        // The int param reaches the Bundle still as an int.
        assertEquals(4, analytics.eventParams.get(0).getInt("level"));

        // the converter holds back the ad video events
        AppEventManager.onNewEvent("video_play", new HashMap<>());
        AppEventManager.onNewEvent("api_ad", new HashMap<>());
        // Both events are dropped, so the list still holds only level_done.
        assertEquals(List.of("level_done"), analytics.events);

        TestSupport.online("nds_event_filter", "shop_open");
        // the config sets the filter just after its params, on the fetch's thread
        TestSupport.waitMain(() -> EventFilterManager.getInstance().isFiltered("shop_open"));
        AppEventManager.onNewEvent("shop_open", new HashMap<>());
        // Once the filter lists shop_open, the event never reaches analytics.
        assertFalse(analytics.events.contains("shop_open"));
    }

    @Test
    public void statisticHelperSendsLevelsAndTheDayStartOnce() {
        // onEventOnLineTimeNum(2) sends af_level_achieved with value time_level_2.
        StatisticHelper.onEventOnLineTimeNum(2);
        StatisticHelper.onEventByAdsClickNum(app, "banner", 3);
        StatisticHelper.onEventNextDayStart(app);
        // The second call on the same day sends nothing, so user_days appears once, at index 2,
        // with value day_1_start.
        StatisticHelper.onEventNextDayStart(app);
        assertEquals(List.of("af_level_achieved", "af_ad_level_achieved", "user_days"), analytics.events);
        assertEquals("time_level_2", analytics.eventParams.get(0).getString("value"));
        assertEquals("day_1_start", analytics.eventParams.get(2).getString("value"));
    }

    @Test
    public void payStagesAreTimedAndMismatchedEndsDropped() throws Exception {
        PayFlowTracker.startCreateOrder();
        PayFlowTracker.startOrderVerify("order-1");
        // The 5 ms sleep makes duration_ms strictly positive.
        Thread.sleep(5);
        PayFlowTracker.endCreateOrder(true, "order-1");
        // This end names order-2 while the verify stage started for order-1, so it is dropped and
        // only create_order is sent.
        PayFlowTracker.endOrderVerify(true, "order-2");
        assertEquals(List.of("pay_performance"), analytics.events);
        assertEquals("create_order", analytics.eventParams.get(0).getString("action"));
        assertEquals("success", analytics.eventParams.get(0).getString("result"));
        assertTrue(analytics.eventParams.get(0).getLong("duration_ms") > 0);

        // The matching order id now ends the verify stage, sent as a second pay_performance with
        // result failed.
        PayFlowTracker.endOrderVerify(false, "order-1");
        assertEquals("order_verify", analytics.eventParams.get(1).getString("action"));
        assertEquals("failed", analytics.eventParams.get(1).getString("result"));
    }
}
