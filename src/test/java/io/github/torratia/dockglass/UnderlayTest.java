/*
 * Tests StockUnderlay, which hides one view at a time and gives back only the view it hid, and
 * DockUnderlay, which inserts the layer right below the dock and places it in screen coordinates
 * less the host's padding.
 */
package io.github.torratia.dockglass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** StockUnderlay and DockUnderlay. */
@RunWith(RobolectricTestRunner.class)
public class UnderlayTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void restoresOnlyTheViewItHid() {
        StockUnderlay stock = new StockUnderlay();
        View first = new View(context);
        View second = new View(context);
        stock.replace(first);
        assertEquals(View.INVISIBLE, first.getVisibility());
        // Replacing hides the new view and shows the one hidden before.
        stock.replace(second);
        assertEquals(View.VISIBLE, first.getVisibility());
        assertEquals(View.INVISIBLE, second.getVisibility());

        // The view was made GONE from outside, so restore leaves it GONE rather than forcing it
        // visible.
        second.setVisibility(View.GONE);
        stock.restore();
        assertEquals(View.GONE, second.getVisibility());

        // A view that is already GONE is not taken over: nothing is held as hidden and its
        // visibility is left as it is.
        stock.replace(second);
        assertNull(stock.hidden());
        assertEquals(View.GONE, second.getVisibility());
    }

    @Test
    public void placesTheLayerRightBelowTheDock() {
        FrameLayout host = new FrameLayout(context);
        // Padding of 8 left and 4 top, which place must subtract from the positions it is given.
        host.setPadding(8, 4, 0, 0);
        View dock = new View(context);
        View layer = new View(context);
        host.addView(new View(context));
        host.addView(dock);
        // A dock that is not a child of the host is refused with an exception.
        assertThrows(IllegalArgumentException.class,
                () -> DockUnderlay.insert(host, new View(context), layer));
        DockUnderlay.insert(host, dock, layer);
        // The dock was at index 1, so the layer takes index 1 and the dock moves to 2, directly
        // above it.
        assertEquals(1, host.indexOfChild(layer));

        // Left 40 and top 100 become margins of 40 - 8 = 32 and 100 - 4 = 96, and the bottom is
        // 100 + 50 = 150.
        assertTrue(DockUnderlay.place(host, layer, 40, 100, 200, 50));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layer.getLayoutParams();
        assertEquals(32, params.leftMargin);
        assertEquals(96, params.topMargin);
        assertEquals(40, layer.getLeft());
        assertEquals(150, layer.getBottom());
        // Moving to left 60 at the same 200 by 50 size answers false, yet the layer still spans 60
        // to 260.
        assertFalse(DockUnderlay.place(host, layer, 60, 100, 200, 50));
        assertEquals(60, layer.getLeft());
        assertEquals(260, layer.getRight());
    }
}
