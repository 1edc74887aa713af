package com.torratec.installtool.common;

import com.torratec.installtool.models.RoomDetails;

import java.util.Comparator;

/**
 * The "ROOMDESC" order of the beacon lists: by room description, ignoring case. Rows without a
 * description come first.
 */
public class RoomDescriptionSort implements Comparator<RoomDetails.MessageItem> {

    @Override
    public int compare(RoomDetails.MessageItem o1, RoomDetails.MessageItem o2) {
        String description1 = o1.getDescription() != null ? o1.getDescription() : "";
        String description2 = o2.getDescription() != null ? o2.getDescription() : "";
        return description1.compareToIgnoreCase(description2);
    }
}
