package com.torratec.installtool.common;

import com.torratec.installtool.models.RoomDetails;

import java.util.Comparator;

/**
 * The "ROOMID" order of the beacon lists: by room type name (the row's room type column),
 * ignoring case. Rows without a name come first; Collections.sort keeps equal rows in their order.
 */
public class RoomTypeSort implements Comparator<RoomDetails.MessageItem> {

    @Override
    public int compare(RoomDetails.MessageItem o1, RoomDetails.MessageItem o2) {
        String name1 = o1.getRoomName() != null ? o1.getRoomName() : "";
        String name2 = o2.getRoomName() != null ? o2.getRoomName() : "";
        return name1.compareToIgnoreCase(name2);
    }
}
