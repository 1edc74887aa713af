/*
 * Declares the Retrofit endpoints of the backend, each path resolved against the Retrofit base URL
 * and each response body converted into the named model class. Every call carries the apikey
 * header, and every call except login also sends authtoken; the facility-scoped calls add
 * institutionid and facilityid headers. POST calls marked FormUrlEncoded send their arguments as
 * form fields, while GET calls send only headers, plus one query parameter for sub-room types.
 * Methods return unexecuted Call objects, so the caller chooses between execute and enqueue.
 */
package com.torratec.installtool.services;

import com.torratec.installtool.models.AllBeaconDescriptionListModel;
import com.torratec.installtool.models.BeaconDescriptionForEditModel;
import com.torratec.installtool.models.BeaconSerialUpdate;
import com.torratec.installtool.models.ChangePassword;
import com.torratec.installtool.models.CheckPassword;
import com.torratec.installtool.models.CommonResponse;
import com.torratec.installtool.models.FacilityList;
import com.torratec.installtool.models.Login;
import com.torratec.installtool.models.RoomDetails;
import com.torratec.installtool.models.RoomIdentifierListModel;
import com.torratec.installtool.models.RoomTypeFacilityListModel;
import com.torratec.installtool.models.SubRoomTypeListModel;
import com.torratec.installtool.models.UpdateBeaconModel;
import com.torratec.installtool.models.ValidationBeaconModel;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiInterface {

    /**
     * The only endpoint that sends no authtoken header; credentials, source and app_version all go
     * as form fields.
     */
    @FormUrlEncoded
    @POST("installer_login")
    Call<Login>getLogin(@Header("apikey") String apikey,
                                @Field("username") String username,
                                @Field("password") String password,
                                @Field("source") String source,
                                @Field("app_version") String app_version);

    /**
     * Scoped by an institution_id form field rather than the institutionid header that the later
     * calls use.
     */
    @FormUrlEncoded
    @POST("get_facilities_list")
    Call<FacilityList>getFacilities(@Header("apikey") String apikey,
                     @Header("authtoken") String authtoken,
                   @Field("institution_id") String institution_id);

    /**
     * Retrofit requires at least one Field on a FormUrlEncoded method, and this "empty" field
     * meets that rule.
     */
    @FormUrlEncoded
    @POST("installer_logout")
    Call<CommonResponse>logoutAPI(@Header("apikey") String apikey,@Header("authtoken") String authtoken,@Field("empty") String empty);

    /**
     * Facility-scoped through headers; the action and the beacon to delete travel as form fields.
     */
    @FormUrlEncoded
    @POST("remove_beacon")
    Call<CommonResponse>removeBeaconAPI(@Header("apikey") String apikey, @Header("authtoken") String authtoken, @Header("institutionid") String institutionid, @Header("facilityid") String facilityid, @Field("v_action") String v_action, @Field("v_beacon_id_del") String v_beacon_id_del);


    /**
     * Takes the same arguments and returns the same ValidationBeaconModel as getValidationBeacon;
     * only the path differs.
     */
    @FormUrlEncoded
    @POST("action_beacon")
    Call<ValidationBeaconModel>actionBeacon(@Header("apikey") String apikey, @Header("authtoken") String authtoken, @Header("institutionid") String institutionid, @Header("facilityid") String facilityid, @Field("v_beacon_id") String v_beacon_id, @Field("v_beacon_dser") String v_beacon_dser);
    @FormUrlEncoded
    @POST("validate_beacon"
    )
    Call<ValidationBeaconModel>getValidationBeacon(@Header("apikey") String apikey,
                                                   @Header("authtoken") String authtoken,
                                                   @Header("institutionid") String institutionid,
                                                   @Header("facilityid") String facilityid,
                                                   @Field("v_beacon_id") String v_beacon_id,
                                                   @Field("v_beacon_dser") String v_beacon_dser);


    /**
     * Same response model as getRoomType, but scoped by the institution and facility headers.
     */
    @GET("get_room_type_facility")
    Call<RoomTypeFacilityListModel>getRoomTypeFacility(@Header("apikey") String apikey, @Header("authtoken") String authtoken, @Header("institutionid") String institutionid, @Header("facilityid") String facilityid);



    /**
     * Calls get_all_beacon_list even though the method and model are named for room details.
     */
    @GET("get_all_beacon_list")
    Call<RoomDetails>getRoomDetails(@Header("apikey") String apikey, @Header("authtoken") String authtoken, @Header("institutionid") String institutionid, @Header("facilityid") String facilityid);

    /**
     * Every beacon attribute goes as a separate string form field, coordinates and battery level
     * included; Retrofit leaves out any Field whose value is null.
     */
    @FormUrlEncoded
    @POST("update_beacon")
    Call<UpdateBeaconModel>updateBeacon(@Header("apikey") String apikey, @Header("authtoken") String authtoken, @Header("institutionid") String institutionid, @Header("facilityid") String facilityid, @Field("v_action") String v_action, @Field("v_description") String v_description, @Field("v_floor_id") String v_floor_id, @Field("v_identifier") String v_identifier, @Field("v_x") String v_x, @Field("v_y") String v_y, @Field("v_room_id") String v_room_id, @Field("v_subroom_id") String v_subroom_id, @Field("v_beacon_dser") String v_beacon_dser, @Field("v_beacon_id_del") String v_beacon_id_del,  @Field("ebeaconid") String ebeaconid, @Field("action") String action, @Field("is_ble_scanned") String is_ble_scanned, @Field("ble_battery_level") String ble_battery_level);

    /**
     * Identifies the beacon by serial and room type rather than by beacon id.
     */
    @FormUrlEncoded
    @POST("update_beacon_battery_level")
    Call<UpdateBeaconModel>updateBeaconBattery(@Header("apikey") String apikey, @Header("authtoken") String authtoken, @Header("institutionid") String institutionid, @Header("facilityid") String facilityid,@Field("battery_level") String battery_level,@Field("beacon_serial") String beacon_serial,@Field("room_type_id") String room_type_id);

    /**
     * Returns BeaconSerialUpdate rather than the UpdateBeaconModel used by the other update calls.
     */
    @FormUrlEncoded
    @POST("update_beacon_serial")
    Call<BeaconSerialUpdate>updateBeaconSerial(@Header("apikey") String apikey, @Header("authtoken") String authtoken, @Header("institutionid") String institutionid, @Header("facilityid") String facilityid, @Field("beacon_id") String beacon_id, @Field("beacon_serial") String beacon_serial);

    @GET("get_room_type")
    Call<RoomTypeFacilityListModel>getRoomType(@Header("apikey") String apikey, @Header("authtoken") String authtoken);


    /**
     * The only query parameter in this interface: v_room_id is added to the URL of this GET
     * request.
     */
    @GET("get_subroom_type")
    Call<SubRoomTypeListModel>getSubRoomTypes(@Header("apikey") String apikey, @Header("authtoken") String authtoken, @Header("institutionid") String institutionid, @Header("facilityid") String facilityid,@Query("v_room_id") String v_room_id);

    /**
     * No username is sent; only the headers identify the session whose password is checked.
     */
    @FormUrlEncoded
    @POST("checkpassword")
    Call<CheckPassword>checkPassword(@Header("apikey") String apikey, @Header("authtoken") String authtoken, @Field("password") String password);

    @FormUrlEncoded
    @POST("changepassword")
    Call<ChangePassword>changePassword(@Header("apikey") String apikey, @Header("authtoken") String authtoken, @Field("password") String password);

    @GET("get_all_beacon_description")
    Call<AllBeaconDescriptionListModel>getAllBeaconDescription(@Header("apikey") String apikey, @Header("authtoken") String authtoken, @Header("institutionid") String institutionid, @Header("facilityid") String facilityid);


    /**
     * Unlike get_all_beacon_description, this is a POST that selects one record through the id
     * field.
     */
    @FormUrlEncoded
    @POST("get_beacon_description_for_edit")
    Call<BeaconDescriptionForEditModel>getBeaconDescriptionForEdit(@Header("apikey") String apikey, @Header("authtoken") String authtoken, @Header("institutionid") String institutionid, @Header("facilityid") String facilityid, @Field("id") String id);

    /**
     * POST filtered by the floor_id form field.
     */
    @FormUrlEncoded
    @POST("get_room_identifier")
    Call<RoomIdentifierListModel>getRoomIdentifier(@Header("apikey") String apikey, @Header("authtoken") String authtoken, @Header("institutionid") String institutionid, @Header("facilityid") String facilityid, @Field("floor_id") String floor_id);

}
