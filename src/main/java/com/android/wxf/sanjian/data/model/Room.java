/*
 * Keeps one room binding, with owner and building-location fields, as a row of the ActiveAndroid
 * Room table. RoomResult reads a "data" array of Room objects from a response. getRoomFromDb reads
 * only the first row and deleteRoom empties the table. Storing a new current room therefore calls
 * for deleteRoom first, or an older row may still be returned.
 */
package com.android.wxf.sanjian.data.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Table(name = "Room")
public class Room extends Model {

    @Column(name = "ownerName")
    public String ownerName;
    @Column(name = "ownerMobile")
    public String ownerMobile;
    @Column(name = "ownerUserId")
    public String ownerUserId;
    @Column(name = "houseId")
    public String houseId;
    @Column(name = "houseName")
    public String houseName;
    @Column(name = "areaId")
    public String areaId;
    @Column(name = "areaName")
    public String areaName;
    @Column(name = "unitId")
    public String unitId;
    @Column(name = "unitName")
    public String unitName;
    @Column(name = "floorId")
    public String floorId;
    @Column(name = "floorName")
    public String floorName;
    @Column(name = "floorNumId")
    public String floorNumId;
    @Column(name = "floorNumName")
    public String floorNumName;
    @Column(name = "roomId")
    public String roomId;
    /**
     * Stored as text, not as a boolean, so checks against it must compare the server's string
     * form.
     */
    @Column(name = "acquiescence")
    public String acquiescence;

    /**
     * Get room from db.
     *
     * @return the room
     */
    public static Room getRoomFromDb() {
        // Returns the first Room row, or null when none are stored.
        return new Select().from(Room.class).executeSingle();
    }

    /**
     * Delete room.
     */
    public static void deleteRoom() {
        // Deletes all Room rows at once.
        new Delete().from(Room.class).execute();
    }

    /**
     * Non-static inner class, unlike Owner.OwnerResult. Gson fills list from "data".
     */
    public class RoomResult extends DataResult {
        @SerializedName("data")
        public List<Room> list;
    }
}
