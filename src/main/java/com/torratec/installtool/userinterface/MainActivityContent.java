/*
 * Builds, once when the class is first loaded, a fixed list of main-screen entries, each holding
 * an id, a title and a drawable resource. The static initializer passes each entry to addItem,
 * which puts it both in an ordered list and in a map keyed by id. Callers can then walk the
 * entries in display order or look one up by its number.
 */
package com.torratec.installtool.userinterface;

import com.torratec.installtool.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides the entries shown on the main screen.
 */
public class MainActivityContent {

    /**
     * An array of main items.
     */
    public static ArrayList<MainItem> ITEMS = new ArrayList<MainItem>();

    /**
     * A map of main items, by ID.
     */
    public static Map<Integer, MainItem> ITEM_MAP = new HashMap<Integer, MainItem>();


    static {
        // Ids run from 1 to 10 in the same order as the list, so an item's list position is its id
        // minus one.
        addItem(new MainItem(1, "Call Tempo Device",R.drawable.call_tempo));
        addItem(new MainItem(2, "Call Mobile Device",R.drawable.call_mobile));
        addItem(new MainItem(3, "Answer Mobile Device",R.drawable.answer_mobile));
        addItem(new MainItem(4, "Start IMU Stream", R.drawable.stream_imu));
        addItem(new MainItem(5, "WiFi Heat Map Tool",R.drawable.bluetooth));
        addItem(new MainItem(6, "Field Tool",R.drawable.gear1));
        addItem(new MainItem(7, "Default Settings",R.drawable.settings));
        addItem(new MainItem(8, "Install / Edit Beacon (Tempo BAR Scan)",R.drawable.ic_tick_green));
        addItem(new MainItem(9, "Install / Edit Beacon (Tempo BLE IR Scan)",R.drawable.bluetooth));
        addItem(new MainItem(10, "View Beacon Info",R.drawable.ic_alert));
    }

    /**
     * Adds to both collections; a repeated id would add a second list entry but replace the
     * earlier map value, so the two would no longer match.
     */
    private static void addItem(MainItem item) {
        ITEMS.add(item);
        ITEM_MAP.put(item.id, item);
    }

    /**
     * A Main item representing a piece of content.
     */
    public static class MainItem {
        public int id;
        public String title;
        public int image;

        public MainItem(int id, String title, int image) {
            this.id = id;
            this.title = title;
            this.image = image;
        }

        /**
         * Returns the title alone, so anything that renders the item as text shows its title.
         */
        @Override
        public String toString() {
            return title;
        }
    }
}
