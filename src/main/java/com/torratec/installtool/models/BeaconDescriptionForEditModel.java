/*
 * Models a reply whose ResponseCode is kept as a raw string and whose Message key holds an array
 * of records, each parsed by Gson into a MessageItem with one field per snake_case key. Nothing
 * here checks the response code or the records, so a reply is accepted as long as each value fits
 * its field type. Neither class implements Serializable, so these objects cannot go through Java
 * serialization; they are plain holders filled by reflection and read through the getters.
 */
package com.torratec.installtool.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BeaconDescriptionForEditModel{

	/**
	 * Kept as a String, so a numeric JSON code still parses and arrives as its text; for example
	 * 200 becomes "200".
	 */
	@SerializedName("ResponseCode")
	private String responseCode;

	/**
	 * Null when the Message key is absent or JSON null, an empty list for []; a Message sent as a
	 * plain string instead of an array makes parsing fail.
	 */
	@SerializedName("Message")
	private List<MessageItem> message;

	public void setResponseCode(String responseCode){
		this.responseCode = responseCode;
	}

	public String getResponseCode(){
		return responseCode;
	}

	public void setMessage(List<MessageItem> message){
		this.message = message;
	}

	public List<MessageItem> getMessage(){
		return message;
	}

	@Override
 	public String toString(){
		// The message list prints through MessageItem.toString for each element.
		return 
			"BeaconDescriptionForEditModel{" + 
			"responseCode = '" + responseCode + '\'' + 
			",message = '" + message + '\'' + 
			"}";
		}

	/**
	 * Each field is filled straight from its JSON key; keys with no matching field are ignored,
	 * and fields whose key is missing keep their Java defaults, 0 for int and null for reference
	 * types, so a 0 id cannot be told apart from an absent one.
	 */
	public static class MessageItem{

		@SerializedName("room_id")
		private int roomId;

		@SerializedName("estimated_weeks_battery_life")
		private int estimatedWeeksBatteryLife;

		@SerializedName("geofence_resident_geo_timing_id")
		private int geofenceResidentGeoTimingId;

		@SerializedName("deployed_status")
		private int deployedStatus;

		@SerializedName("subroom_id")
		private int subroomId;

		@SerializedName("description")
		private String description;

		/**
		 * Flags such as is_ble_scanned and is_deleted are ints, not booleans, so only numeric
		 * values fit; a JSON true or false in these keys makes parsing fail.
		 */
		@SerializedName("is_ble_scanned")
		private int isBleScanned;

		/**
		 * Date-like values such as created_at stay as the raw strings sent; nothing here parses or
		 * checks their format.
		 */
		@SerializedName("created_at")
		private String createdAt;

		@SerializedName("ble_battery_level")
		private int bleBatteryLevel;

		@SerializedName("standard_resident_geo_timing_id")
		private int standardResidentGeoTimingId;

		/**
		 * Typed Object, so Gson stores whatever the JSON holds: null, a String, a Double for any
		 * number, a Map for an object or a List for an array; callers must check the type before
		 * casting.
		 */
		@SerializedName("ble_scan_date")
		private Object bleScanDate;

		/**
		 * An Integer rather than int, so a JSON null or missing key leaves it null, while the int
		 * fields in the same case read as 0; unboxing it without a null check throws
		 * NullPointerException.
		 */
		@SerializedName("facility_room_id")
		private Integer facilityRoomId;

		/**
		 * Handled like ble_scan_date: any JSON value is kept as whatever Object Gson builds for
		 * it.
		 */
		@SerializedName("last_battery_level_date")
		private Object lastBatteryLevelDate;

		@SerializedName("is_deleted")
		private int isDeleted;

		@SerializedName("facility_id")
		private int facilityId;

		@SerializedName("id")
		private int id;

		@SerializedName("estimated_last_battery_change")
		private String estimatedLastBatteryChange;

		@SerializedName("facility_admin_geo_timing_id")
		private int facilityAdminGeoTimingId;

		@SerializedName("beacon_dser")
		private String beaconDser;

		@SerializedName("beacon_id")
		private int beaconId;

		@SerializedName("visitor_geo_timing_id")
		private int visitorGeoTimingId;

		@SerializedName("last_battery_level")
		private int lastBatteryLevel;

		@SerializedName("facility_staff_geo_timing_id")
		private int facilityStaffGeoTimingId;

		/**
		 * The annotation maps the lowercase key x to this capitalised field; without it Gson would
		 * look for the key X instead, and the same holds for y below.
		 */
		@SerializedName("x")
		private int X;

		@SerializedName("y")
		private int Y;

		@SerializedName("floor_id")
		private int floorId;

		/**
		 * Also typed Object, and read separately from facility_room_id, so the two keys can carry
		 * different values and types.
		 */
		@SerializedName("facility_room_id2")
		private Object facilityRoomId2;

		public void setRoomId(int roomId){
			this.roomId = roomId;
		}

		public int getRoomId(){
			return roomId;
		}

		public void setEstimatedWeeksBatteryLife(int estimatedWeeksBatteryLife){
			this.estimatedWeeksBatteryLife = estimatedWeeksBatteryLife;
		}

		public int getEstimatedWeeksBatteryLife(){
			return estimatedWeeksBatteryLife;
		}

		public void setGeofenceResidentGeoTimingId(int geofenceResidentGeoTimingId){
			this.geofenceResidentGeoTimingId = geofenceResidentGeoTimingId;
		}

		public int getGeofenceResidentGeoTimingId(){
			return geofenceResidentGeoTimingId;
		}

		public void setDeployedStatus(int deployedStatus){
			this.deployedStatus = deployedStatus;
		}

		public int getDeployedStatus(){
			return deployedStatus;
		}

		public void setSubroomId(int subroomId){
			this.subroomId = subroomId;
		}

		public int getSubroomId(){
			return subroomId;
		}

		public void setDescription(String description){
			this.description = description;
		}

		public String getDescription(){
			return description;
		}

		public void setIsBleScanned(int isBleScanned){
			this.isBleScanned = isBleScanned;
		}

		public int getIsBleScanned(){
			return isBleScanned;
		}

		public void setCreatedAt(String createdAt){
			this.createdAt = createdAt;
		}

		public String getCreatedAt(){
			return createdAt;
		}

		public void setBleBatteryLevel(int bleBatteryLevel){
			this.bleBatteryLevel = bleBatteryLevel;
		}

		public int getBleBatteryLevel(){
			return bleBatteryLevel;
		}

		public void setStandardResidentGeoTimingId(int standardResidentGeoTimingId){
			this.standardResidentGeoTimingId = standardResidentGeoTimingId;
		}

		public int getStandardResidentGeoTimingId(){
			return standardResidentGeoTimingId;
		}

		public void setBleScanDate(Object bleScanDate){
			this.bleScanDate = bleScanDate;
		}

		public Object getBleScanDate(){
			return bleScanDate;
		}

		public void setFacilityRoomId(Integer facilityRoomId){
			this.facilityRoomId = facilityRoomId;
		}

		/**
		 * Returns the boxed value as is, which may be null.
		 */
		public Integer getFacilityRoomId(){
			return facilityRoomId;
		}

		public void setLastBatteryLevelDate(Object lastBatteryLevelDate){
			this.lastBatteryLevelDate = lastBatteryLevelDate;
		}

		public Object getLastBatteryLevelDate(){
			return lastBatteryLevelDate;
		}

		public void setIsDeleted(int isDeleted){
			this.isDeleted = isDeleted;
		}

		public int getIsDeleted(){
			return isDeleted;
		}

		public void setFacilityId(int facilityId){
			this.facilityId = facilityId;
		}

		public int getFacilityId(){
			return facilityId;
		}

		public void setId(int id){
			this.id = id;
		}

		public int getId(){
			return id;
		}

		public void setEstimatedLastBatteryChange(String estimatedLastBatteryChange){
			this.estimatedLastBatteryChange = estimatedLastBatteryChange;
		}

		public String getEstimatedLastBatteryChange(){
			return estimatedLastBatteryChange;
		}

		public void setFacilityAdminGeoTimingId(int facilityAdminGeoTimingId){
			this.facilityAdminGeoTimingId = facilityAdminGeoTimingId;
		}

		public int getFacilityAdminGeoTimingId(){
			return facilityAdminGeoTimingId;
		}

		public void setBeaconDser(String beaconDser){
			this.beaconDser = beaconDser;
		}

		public String getBeaconDser(){
			return beaconDser;
		}

		public void setBeaconId(int beaconId){
			this.beaconId = beaconId;
		}

		public int getBeaconId(){
			return beaconId;
		}

		public void setVisitorGeoTimingId(int visitorGeoTimingId){
			this.visitorGeoTimingId = visitorGeoTimingId;
		}

		public int getVisitorGeoTimingId(){
			return visitorGeoTimingId;
		}

		public void setLastBatteryLevel(int lastBatteryLevel){
			this.lastBatteryLevel = lastBatteryLevel;
		}

		public int getLastBatteryLevel(){
			return lastBatteryLevel;
		}

		public void setFacilityStaffGeoTimingId(int facilityStaffGeoTimingId){
			this.facilityStaffGeoTimingId = facilityStaffGeoTimingId;
		}

		public int getFacilityStaffGeoTimingId(){
			return facilityStaffGeoTimingId;
		}

		public void setX(int X){
			this.X = X;
		}

		public int getX(){
			return X;
		}

		public void setY(int Y){
			this.Y = Y;
		}

		public int getY(){
			return Y;
		}

		public void setFloorId(int floorId){
			this.floorId = floorId;
		}

		public int getFloorId(){
			return floorId;
		}

		public void setFacilityRoomId2(Object facilityRoomId2){
			this.facilityRoomId2 = facilityRoomId2;
		}

		public Object getFacilityRoomId2(){
			return facilityRoomId2;
		}

		@Override
 		public String toString(){
			// Lists every field in declaration order under its JSON key name with a quoted value;
			// the Object fields print through their own toString, so a number parsed into one of
			// them shows with a decimal point, for example 5 appears as '5.0'.
			return 
				"MessageItem{" + 
				"room_id = '" + roomId + '\'' + 
				",estimated_weeks_battery_life = '" + estimatedWeeksBatteryLife + '\'' + 
				",geofence_resident_geo_timing_id = '" + geofenceResidentGeoTimingId + '\'' + 
				",deployed_status = '" + deployedStatus + '\'' + 
				",subroom_id = '" + subroomId + '\'' + 
				",description = '" + description + '\'' + 
				",is_ble_scanned = '" + isBleScanned + '\'' + 
				",created_at = '" + createdAt + '\'' + 
				",ble_battery_level = '" + bleBatteryLevel + '\'' + 
				",standard_resident_geo_timing_id = '" + standardResidentGeoTimingId + '\'' + 
				",ble_scan_date = '" + bleScanDate + '\'' + 
				",facility_room_id = '" + facilityRoomId + '\'' + 
				",last_battery_level_date = '" + lastBatteryLevelDate + '\'' + 
				",is_deleted = '" + isDeleted + '\'' + 
				",facility_id = '" + facilityId + '\'' + 
				",id = '" + id + '\'' + 
				",estimated_last_battery_change = '" + estimatedLastBatteryChange + '\'' + 
				",facility_admin_geo_timing_id = '" + facilityAdminGeoTimingId + '\'' + 
				",beacon_dser = '" + beaconDser + '\'' + 
				",beacon_id = '" + beaconId + '\'' + 
				",visitor_geo_timing_id = '" + visitorGeoTimingId + '\'' + 
				",last_battery_level = '" + lastBatteryLevel + '\'' + 
				",facility_staff_geo_timing_id = '" + facilityStaffGeoTimingId + '\'' + 
				",x = '" + X + '\'' + 
				",y = '" + Y + '\'' + 
				",floor_id = '" + floorId + '\'' + 
				",facility_room_id2 = '" + facilityRoomId2 + '\'' + 
				"}";
			}
		}
}
