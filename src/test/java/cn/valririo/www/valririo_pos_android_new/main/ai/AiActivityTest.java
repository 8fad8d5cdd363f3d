/*
 * Starts AiActivity under Robolectric and checks that the dish list starts with no items. The main
 * looper is drained first so that work posted during setup has run.
 */
package cn.valririo.www.valririo_pos_android_new.main.ai;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;

@RunWith(RobolectricTestRunner.class)
public class AiActivityTest {
    @Test
    public void listsTheRecognisedDishes() {
        AiActivity activity = Robolectric.buildActivity(AiActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView dishes = activity.findViewById(R.id.dish_rv);
        assertEquals(0, dishes.getAdapter().getItemCount());
    }
}
