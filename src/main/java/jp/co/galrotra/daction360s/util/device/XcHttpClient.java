/*
 * Turns camera requests into URLs on the camera's xaccma.cgi endpoint and hands each one to a
 * CmHttpClient send method, returning that method's boolean unchanged. The address and port are
 * read from saved preferences on every request, so a changed value takes effect on the next call
 * without recreating the client. Public methods form layers: fixed-value presets call a
 * parameterised setter or getter with an enum's string, those call makeXcCmdMsg or makeXcDataMsg,
 * and those build the "cmd=" or "data=" query. Commands go through sendCommandMessage, file
 * downloads through sendDataMessage, live view and movie streaming starts through
 * sendTcpStreamingMessage, and firmware upload through sendPostDataMessage to a separate
 * xaccma.firm URL. The listener given to the constructor goes straight to the superclass, and no
 * per-request state is kept here.
 */
package jp.co.galrotra.daction360s.util.device;

import android.content.Context;
import android.support.annotation.Keep;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.util.CMDataSaveUtil;

import jp.co.galrotra.daction360s.activity.enums.camera_params.CameraFolder;
import jp.co.galrotra.daction360s.activity.enums.camera_params.CameraMode;
import jp.co.galrotra.daction360s.activity.enums.camera_params.CameraOperationMode;
import jp.co.galrotra.daction360s.activity.enums.camera_params.DriveEventSensitivity;
import jp.co.galrotra.daction360s.activity.enums.camera_params.ExposureLevel;
import jp.co.galrotra.daction360s.activity.enums.camera_params.Language;
import jp.co.galrotra.daction360s.activity.enums.camera_params.ParkingEventSensitivity;
import jp.co.galrotra.daction360s.activity.enums.camera_params.ParkingLEDMode;
import jp.co.galrotra.daction360s.activity.enums.camera_params.ParkingTemplateMode;
import jp.co.galrotra.daction360s.activity.enums.camera_params.ParkingWaitTime;
import jp.co.galrotra.daction360s.activity.enums.camera_params.PartitionPattern;
import jp.co.galrotra.daction360s.activity.enums.camera_params.ShockDetectSwitchMode;
import jp.co.galrotra.daction360s.activity.enums.camera_params.ShootingScene;
import jp.co.galrotra.daction360s.activity.enums.camera_params.SoundLevel;
import jp.co.galrotra.daction360s.activity.enums.camera_params.SoundRecording;
import jp.co.galrotra.daction360s.activity.enums.camera_params.VideoResolution;
import jp.co.galrotra.daction360s.activity.enums.camera_params.WideDynamicRange;

/**
 * Adds no transport of its own: every public method ends in one of the four inherited send
 * methods, so timeouts, threading and how replies reach the listener are decided by CmHttpClient,
 * not here.
 */
public class XcHttpClient extends CmHttpClient {

    private static final String TAG = "XcHttpClient";

    /**
     * Static, so it is shared by all instances; each constructor call overwrites it, and
     * getAppContext on any instance returns the context from the most recently built client.
     */
    private static Context sAppContext;

    private final XcHttpClient self;

    /**
     * The listener is forwarded to the superclass as the first statement, as Java requires, before
     * the fields of this class are set.
     */
    public XcHttpClient(Context appContext, CmHttpClient.OnMessageReceived messageListener) {
        super(messageListener);

        self = this;
        sAppContext = appContext;
    }

    /**
     * Returns the static field, not a per-instance value, so two clients built with different
     * contexts both report the later one.
     */
    public Context getAppContext() {
        return sAppContext;
    }

    /**
     * The camera's address, read from the app's preferences (CMDataSaveUtil.KeyCameraAddress),
     * 192.168.0.1 when none is saved. Every camera URL of the app is built from it.
     */
    public static String getAddress() {
        // Reads through App.getContext() rather than sAppContext, so it works from the static
        // getCgiUrl even before any client has been constructed.
        return CMDataSaveUtil.loadString(App.getContext(), CMDataSaveUtil.KeyCameraAddress, "192.168.0.1");
    }

    /**
     * The camera's HTTP port, read from the app's preferences (CMDataSaveUtil.KeyCameraPort), 80
     * when none is saved.
     */
    public static int getPort() {
        // loadInteger is called without a default, so the guard below supplies one: any stored
        // value of zero or less, negatives included, becomes 80, while a positive value such as
        // 8080 is used as is.
        int port = CMDataSaveUtil.loadInteger(App.getContext(), CMDataSaveUtil.KeyCameraPort);
        return port > 0 ? port : 80;
    }

    /**
     * The start of every command and data URL: "http://address:port/xaccma.cgi?".
     */
    public static String getCgiUrl() {
        return "http://" + getAddress() + ":" + getPort() + "/xaccma.cgi?";
    }

    /**
     * Produces a command with no argument, for example getCgiUrl() + "cmd=CheckConnection". Names
     * and arguments are appended as raw text with no URL encoding, so characters such as '&', '='
     * or spaces in them reach the camera as typed.
     */
    private String makeXcCmdMsg(String name) {
        return getCgiUrl() + "cmd=" + name;
    }

    /**
     * Adds the argument after "&arg="; for instance setLanguage passes its value here to give
     * "...cmd=SetLang&arg=" followed by that value.
     */
    private String makeXcCmdMsg(String name, String param) {
        return getCgiUrl() + "cmd=" + name + "&arg=" + param;
    }

    private String makeXcDataMsg(String name) {
        return getCgiUrl() + "data=" + name;
    }

    /**
     * Uses "data=" instead of "cmd=" and is reached only through getFile, which sends the result
     * with sendDataMessage rather than sendCommandMessage, so downloads travel a different
     * superclass path from commands.
     */
    private String makeXcDataMsg(String name, String param) {
        return getCgiUrl() + "data=" + name + "&arg=" + param;
    }

    /********************
     * HTTP request
     ********************/
    @Keep
    public boolean checkConnection() {
        return super.sendCommandMessage(makeXcCmdMsg("CheckConnection"));
    }

    @Keep
    public boolean abortDownload() {
        return super.sendCommandMessage(makeXcCmdMsg("AbortDownload"));
    }

    @Keep
    public boolean controlMovieStreaming(String param) {
        // The argument goes out unchanged; controlPauseMovieStreaming and
        // controlResumeMovieStreaming below are the two fixed callers, passing "Pause" and
        // "Resume".
        return super.sendCommandMessage(makeXcCmdMsg("ControlMovieStreaming", param));
    }

    @Keep
    public boolean controlPauseMovieStreaming() {
        return controlMovieStreaming("Pause");
    }

    @Keep
    public boolean controlResumeMovieStreaming() {
        return controlMovieStreaming("Resume");
    }

    @Keep
    public boolean deleteFile(String param) {
        // The argument is sent exactly as given, with no "/" prefix added, unlike the folder
        // queries further down that prepend one.
        return super.sendCommandMessage(makeXcCmdMsg("DeleteFile", param));
    }

    @Keep
    public boolean formatSdCard() {
        // The camera command name is FormatMedia; the method name differs from the wire name, so
        // searches for the command must use the latter.
        return super.sendCommandMessage(makeXcCmdMsg("FormatMedia"));
    }

    @Keep
    public boolean getAccelerationSensorInfo() {
        return super.sendCommandMessage(makeXcCmdMsg("GetAccelerationSensorInfo"));
    }

    @Keep
    public boolean getActionModeScene() {
        // The action-mode getters map to camera names that do not share one pattern: scene uses
        // GetShootingSceneAct, resolution plain GetVideoRes, and wide dynamic range GetWdrEnaAct.
        return super.sendCommandMessage(makeXcCmdMsg("GetShootingSceneAct"));
    }

    @Keep
    public boolean getActionModeVideoResolution() {
        return super.sendCommandMessage(makeXcCmdMsg("GetVideoRes"));
    }

    @Keep
    public boolean getActionModeWideDynamicRange() {
        return super.sendCommandMessage(makeXcCmdMsg("GetWdrEnaAct"));
    }

    @Keep
    public boolean getCameraInfo() {
        return super.sendCommandMessage(makeXcCmdMsg("GetCameraInfo"));
    }

    @Keep
    public boolean getCircuitModeScene() {
        return super.sendCommandMessage(makeXcCmdMsg("GetShootingSceneCir"));
    }

    @Keep
    public boolean getCircuitModeVideoResolution() {
        // The circuit-mode resolution command carries its own name, GetCircuitVideoRes, whereas
        // the action-mode one is the unqualified GetVideoRes.
        return super.sendCommandMessage(makeXcCmdMsg("GetCircuitVideoRes"));
    }

    @Keep
    public boolean getCircuitModeWideDynamicRange() {
        return super.sendCommandMessage(makeXcCmdMsg("GetWdrEnaCir"));
    }

    @Keep
    public boolean getCircuitRecordingElapsedTime() {
        // Sends the same URL as getManualRecordingElapsedTime, GetRecElapsedTime with no argument,
        // so the two requests are indistinguishable on the wire and any difference in handling
        // must come from the caller.
        return super.sendCommandMessage(makeXcCmdMsg("GetRecElapsedTime"));
    }

    @Keep
    public boolean getCircuitRecordingState() {
        return super.sendCommandMessage(makeXcCmdMsg("GetCircuitRecStat"));
    }

    @Keep
    public boolean getDateTime() {
        return super.sendCommandMessage(makeXcCmdMsg("GetDateTime"));
    }

    @Keep
    public boolean getDownloadState() {
        return super.sendCommandMessage(makeXcCmdMsg("GetDownloadStat"));
    }

    @Keep
    public boolean getDriveModeEventSensitivity() {
        return super.sendCommandMessage(makeXcCmdMsg("GetAccSensitivity"));
    }

    @Keep
    public boolean getDriveModeShockDetectSwitchMode() {
        return super.sendCommandMessage(makeXcCmdMsg("GetDriveShockDetectSwitchMode"));
    }

    @Keep
    public boolean getDriveModeWideDynamicRange() {
        return super.sendCommandMessage(makeXcCmdMsg("GetWdrEnaDrv"));
    }

    @Keep
    public boolean getEventRecordingState() {
        return super.sendCommandMessage(makeXcCmdMsg("GetShockRecStat"));
    }

    @Keep
    public boolean getExposure() {
        return super.sendCommandMessage(makeXcCmdMsg("GetExpoComp"));
    }

    @Keep
    public boolean getFile(String param) {
        // Expects "name,arg". String.split drops trailing empty fields, so "clip," gives one field
        // and the method returns false without sending; only the first two fields are used, so
        // "a,b,c" sends data=a&arg=b. A null param throws NullPointerException from split.
        String[] params = param.split(",");
        if (params.length < 2) return false;

        // The first field becomes the data name and the second the argument, for example
        // "clip,Thumbnail" becomes "data=clip&arg=Thumbnail".
        return super.sendDataMessage(makeXcDataMsg(params[0], params[1]));
    }

    @Keep
    public boolean getFileInfo(String param) {
        // Unlike getFileList and the folder queries, the argument is passed without a leading "/".
        return super.sendCommandMessage(makeXcCmdMsg("GetFileInfo", param));
    }

    @Keep
    public boolean getFileList(String param) {
        // Expects "folder,range", as built by the per-folder helpers below; fewer than two
        // non-empty-trailing fields returns false and sends nothing, and any third field is
        // dropped.
        String[] params = param.split(",");
        if (params.length < 2) return false;

        // Puts "/" before the folder, so "X,All" is sent as arg "/X,All".
        return super.sendCommandMessage(makeXcCmdMsg("GetFileList", "/" + params[0] + "," + params[1]));
    }

    @Keep
    public boolean getFileNumber(String param) {
        // The folder name gets a leading "/" here; getFolderCapacity and getFolderRemaining below
        // do the same, so callers pass the bare folder name.
        return super.sendCommandMessage(makeXcCmdMsg("GetFileNumber", "/" + param));
    }

    @Keep
    public boolean getFolderCapacity(String param) {
        return super.sendCommandMessage(makeXcCmdMsg("GetFolderCapacity", "/" + param));
    }

    @Keep
    public boolean getFolderRemaining(String param) {
        return super.sendCommandMessage(makeXcCmdMsg("GetFolderRemaining", "/" + param));
    }

    @Keep
    public boolean getFullTimeRecordingState() {
        return super.sendCommandMessage(makeXcCmdMsg("GetFulltimeRecStat"));
    }

    @Keep
    public boolean getGyroSensorInfo() {
        return super.sendCommandMessage(makeXcCmdMsg("GetGyroSensorInfo"));
    }

    @Keep
    public boolean getLanguage() {
        return super.sendCommandMessage(makeXcCmdMsg("GetLang"));
    }

    @Keep
    public boolean getManualRecordingElapsedTime() {
        return super.sendCommandMessage(makeXcCmdMsg("GetRecElapsedTime"));
    }

    @Keep
    public boolean getManualRecordingState() {
        return super.sendCommandMessage(makeXcCmdMsg("GetManualRecStat"));
    }

    @Keep
    public boolean getNetworkInfo() {
        return super.sendCommandMessage(makeXcCmdMsg("GetNetworkInfo"));
    }

    @Keep
    public boolean getOperationMode() {
        return super.sendCommandMessage(makeXcCmdMsg("GetOperationMode"));
    }

    @Keep
    public boolean getParkingModeEventSensitivity() {
        return super.sendCommandMessage(makeXcCmdMsg("GetParkingSensitivity"));
    }

    @Keep
    public boolean getParkingModeLEDMode() {
        return super.sendCommandMessage(makeXcCmdMsg("GetParkingLEDMode"));
    }

    @Keep
    public boolean getParkingModeShockDetectSwitchMode() {
        return super.sendCommandMessage(makeXcCmdMsg("GetParkingShockDetectSwitchMode"));
    }

    @Keep
    public boolean getParkingModeTemplateMode() {
        return super.sendCommandMessage(makeXcCmdMsg("GetParkingTemplateMode"));
    }

    @Keep
    public boolean getParkingModeWaitTime() {
        return super.sendCommandMessage(makeXcCmdMsg("GetParkingWaitTime"));
    }

    @Keep
    public boolean getParkingModeWideDynamicRange() {
        return super.sendCommandMessage(makeXcCmdMsg("GetWdrEnaPrk"));
    }

    @Keep
    public boolean getParkingRecordingState() {
        return super.sendCommandMessage(makeXcCmdMsg("GetParkingRecStat"));
    }

    @Keep
    public boolean getRotateInfo() {
        return super.sendCommandMessage(makeXcCmdMsg("GetRotateInfo"));
    }

    @Keep
    public boolean getPartitionPattern() {
        return super.sendCommandMessage(makeXcCmdMsg("GetPartitionPattern"));
    }

    @Keep
    public boolean getSoundLevel() {
        return super.sendCommandMessage(makeXcCmdMsg("GetBuzzerLevel"));
    }

    @Keep
    public boolean getSoundRecording() {
        return super.sendCommandMessage(makeXcCmdMsg("GetAudioMode"));
    }

    @Keep
    public boolean getStreamingState() {
        return super.sendCommandMessage(makeXcCmdMsg("GetStreamingStat"));
    }

    @Keep
    public boolean sendFirmwareFile(String path) {
        // Does not use getCgiUrl: it builds its own URL ending in "/xaccma.firm" from the same
        // address and port, and passes path unchanged to sendPostDataMessage, which decides how it
        // is read and uploaded.
        return super.sendPostDataMessage("http://" + getAddress() + ":" + getPort() + "/xaccma.firm", path);
    }

    @Keep
    public boolean sessionClose() {
        return super.sendCommandMessage(makeXcCmdMsg("SessionClose"));
    }

    @Keep
    public boolean sessionOpen(String param) {
        // The session argument is appended raw; sessionClose sends no argument.
        return super.sendCommandMessage(makeXcCmdMsg("SessionOpen", param));
    }

    @Keep
    public boolean setActionModeScene(String param) {
        return super.sendCommandMessage(makeXcCmdMsg("SetShootingSceneAct", param));
    }

    @Keep
    public boolean setActionModeVideoResolution(String param) {
        return super.sendCommandMessage(makeXcCmdMsg("SetVideoRes", param));
    }

    @Keep
    public boolean setActionModeWideDynamicRange(String param) {
        return super.sendCommandMessage(makeXcCmdMsg("SetWdrEnaAct", param));
    }

    @Keep
    public boolean setCircuitModeScene(String param) {
        return super.sendCommandMessage(makeXcCmdMsg("SetShootingSceneCir", param));
    }

    @Keep
    public boolean setCircuitModeVideoResolution(String param) {
        return super.sendCommandMessage(makeXcCmdMsg("SetCircuitVideoRes", param));
    }

    @Keep
    public boolean setCircuitModeWideDynamicRange(String param) {
        return super.sendCommandMessage(makeXcCmdMsg("SetWdrEnaCir", param));
    }

    @Keep
    public boolean setDateTime(String param) {
        return super.sendCommandMessage(makeXcCmdMsg("SetDateTime", param));
    }

    @Keep
    public boolean setDriveModeEventSensitivity(String param) {
        return super.sendCommandMessage(makeXcCmdMsg("SetAccSensitivity", param));
    }

    @Keep
    public boolean setDriveModeShockDetectSwitchMode(String param) {
        // Drive and parking shock-detect switches are separate camera commands, but the presets
        // for both take their values from the same ShockDetectSwitchMode enum.
        return super.sendCommandMessage(makeXcCmdMsg("SetDriveShockDetectSwitchMode", param));
    }

    @Keep
    public boolean setDriveModeWideDynamicRange(String param) {
        return super.sendCommandMessage(makeXcCmdMsg("SetWdrEnaDrv", param));
    }

    @Keep
    public boolean setExposure(String param) {
        return super.sendCommandMessage(makeXcCmdMsg("SetExpoComp", param));
    }

    @Keep
    public boolean setLanguage(String param) {
        return super.sendCommandMessage(makeXcCmdMsg("SetLang", param));
    }

    @Keep
    public boolean setNetworkInfo(String param) {
        // Same splitting rule as getFile: "a,b,c" is rejoined and sent as "a,b", while "a" or "a,"
        // returns false without any request.
        String[] params = param.split(",");
        if (params.length < 2) return false;

        return super.sendCommandMessage(makeXcCmdMsg("SetNetworkInfo", params[0] + "," + params[1]));
    }

    @Keep
    public boolean setOperationMode(String param) {
        return super.sendCommandMessage(makeXcCmdMsg("SetOperationMode", param));
    }

    @Keep
    public boolean setParkingModeEventSensitivity(String param) {
        return super.sendCommandMessage(makeXcCmdMsg("SetParkingSensitivity", param));
    }

    @Keep
    public boolean setParkingModeLEDMode(String param) {
        return super.sendCommandMessage(makeXcCmdMsg("SetParkingLEDMode", param));
    }

    @Keep
    public boolean setParkingModeShockDetectSwitchMode(String param) {
        return super.sendCommandMessage(makeXcCmdMsg("SetParkingShockDetectSwitchMode", param));
    }

    @Keep
    public boolean setParkingModeTemplateMode(String param) {
        return super.sendCommandMessage(makeXcCmdMsg("SetParkingTemplateMode", param));
    }

    @Keep
    public boolean setParkingModeWaitTime(String param) {
        return super.sendCommandMessage(makeXcCmdMsg("SetParkingWaitTime", param));
    }

    @Keep
    public boolean setParkingModeWideDynamicRange(String param) {
        return super.sendCommandMessage(makeXcCmdMsg("SetWdrEnaPrk", param));
    }

    @Keep
    public boolean setPartitionPattern(String param) {
        return super.sendCommandMessage(makeXcCmdMsg("SetPartitionPattern", param));
    }

    @Keep
    public boolean setSoundLevel(String param) {
        return super.sendCommandMessage(makeXcCmdMsg("SetBuzzerLevel", param));
    }

    @Keep
    public boolean setSoundRecording(String param) {
        return super.sendCommandMessage(makeXcCmdMsg("SetAudioMode", param));
    }

    @Keep
    public boolean setStreamingPath(String param) {
        return super.sendCommandMessage(makeXcCmdMsg("SetStreamingPath", param));
    }

    @Keep
    public boolean seekMovieStreaming(String param) {
        return super.sendCommandMessage(makeXcCmdMsg("SeekMovieStreaming", param));
    }

    @Keep
    public boolean startCircuitRecording() {
        // startCircuitRecording and startManualRecording send the identical StartRec command, and
        // the two stop methods both send StopRec; which recording kind results depends on the
        // camera's current mode, not on the method called.
        return super.sendCommandMessage(makeXcCmdMsg("StartRec"));
    }

    @Keep
    public boolean startManualRecording() {
        return super.sendCommandMessage(makeXcCmdMsg("StartRec"));
    }

    @Keep
    public boolean stopCircuitRecording() {
        return super.sendCommandMessage(makeXcCmdMsg("StopRec"));
    }

    @Keep
    public boolean stopManualRecording() {
        return super.sendCommandMessage(makeXcCmdMsg("StopRec"));
    }


    @Keep
    public boolean startLiveView() {
        // Starting live view goes through sendTcpStreamingMessage, while stopLiveView uses the
        // ordinary sendCommandMessage, so start and stop follow different superclass paths.
        return super.sendTcpStreamingMessage(makeXcCmdMsg("StartLiveview"));
    }

    @Keep
    public boolean stopLiveView() {
        return super.sendCommandMessage(makeXcCmdMsg("StopLiveview"));
    }

    @Keep
    public boolean startRecordMode() {
        // Every mode switch is the single SetCameraMode command with a CameraMode string;
        // stopPlayerMode, stopSettingMode and stopCenterRecordLiveView all send Rec, the same
        // request as startRecordMode, so leaving any of those modes means returning to Rec.
        return super.sendCommandMessage(makeXcCmdMsg("SetCameraMode", CameraMode.Rec.getString()));
    }

    @Keep
    public boolean startPlayerMode() {
        return super.sendCommandMessage(makeXcCmdMsg("SetCameraMode", CameraMode.Play.getString()));
    }

    @Keep
    public boolean stopPlayerMode() {
        return super.sendCommandMessage(makeXcCmdMsg("SetCameraMode", CameraMode.Rec.getString()));
    }

    @Keep
    public boolean startSettingMode() {
        return super.sendCommandMessage(makeXcCmdMsg("SetCameraMode", CameraMode.Set.getString()));
    }

    @Keep
    public boolean stopSettingMode() {
        return super.sendCommandMessage(makeXcCmdMsg("SetCameraMode", CameraMode.Rec.getString()));
    }

    @Keep
    public boolean startCenterRecordLiveView() {
        return super.sendCommandMessage(makeXcCmdMsg("SetCameraMode", CameraMode.CenterRec.getString()));
    }

    @Keep
    public boolean stopCenterRecordLiveView() {
        return super.sendCommandMessage(makeXcCmdMsg("SetCameraMode", CameraMode.Rec.getString()));
    }

    @Keep
    public boolean startMovieStreaming(String param) {
        // Like startLiveView, the start goes out through sendTcpStreamingMessage and the matching
        // stopMovieStreaming through sendCommandMessage.
        return super.sendTcpStreamingMessage(makeXcCmdMsg("StartMovieStreaming", param));
    }

    @Keep
    public boolean stopMovieStreaming() {
        return super.sendCommandMessage(makeXcCmdMsg("StopMovieStreaming"));
    }

    @Keep
    public boolean takePicture() {
        // Sends S2Control with the fixed argument "On"; there is no matching call here that sends
        // any other value.
        return super.sendCommandMessage(makeXcCmdMsg("S2Control", "On"));
    }

    @Keep
    public boolean getVideoFileNumber() {
        // Each of the six folders (VIDEO, PHOTO, EVENT, PARKING, LOGDATA, MANUAL) gets the same
        // five helpers, differing only in the CameraFolder string they pass to getFileNumber,
        // getFolderCapacity, getFolderRemaining and getFileList.
        return getFileNumber(CameraFolder.VIDEO.getString());
    }

    @Keep
    public boolean getVideoFolderCapacity() {
        return getFolderCapacity(CameraFolder.VIDEO.getString());
    }

    @Keep
    public boolean getVideoFolderRemaining() {
        return getFolderRemaining(CameraFolder.VIDEO.getString());
    }

    @Keep
    public boolean getVideoFileList(String param) {
        // Builds "folder,param" for getFileList; if param itself contains a comma, only the part
        // before it survives the split there.
        return getFileList(CameraFolder.VIDEO.getString() + "," + param);
    }

    @Keep
    public boolean getVideoFileListAll() {
        // The range "All" is fixed, giving a list request with arg "/" + folder + ",All".
        return getFileList(CameraFolder.VIDEO.getString() + ",All");
    }

    @Keep
    public boolean getPhotoFileNumber() {
        return getFileNumber(CameraFolder.PHOTO.getString());
    }

    @Keep
    public boolean getPhotoFolderCapacity() {
        return getFolderCapacity(CameraFolder.PHOTO.getString());
    }

    @Keep
    public boolean getPhotoFolderRemaining() {
        return getFolderRemaining(CameraFolder.PHOTO.getString());
    }

    @Keep
    public boolean getPhotoFileList(String param) {
        return getFileList(CameraFolder.PHOTO.getString() + "," + param);
    }

    @Keep
    public boolean getPhotoFileListAll() {
        return getFileList(CameraFolder.PHOTO.getString() + ",All");
    }

    @Keep
    public boolean getEventFileNumber() {
        return getFileNumber(CameraFolder.EVENT.getString());
    }

    @Keep
    public boolean getEventFolderCapacity() {
        return getFolderCapacity(CameraFolder.EVENT.getString());
    }

    @Keep
    public boolean getEventFolderRemaining() {
        return getFolderRemaining(CameraFolder.EVENT.getString());
    }

    @Keep
    public boolean getEventFileList(String param) {
        return getFileList(CameraFolder.EVENT.getString() + "," + param);
    }

    @Keep
    public boolean getEventFileListAll() {
        return getFileList(CameraFolder.EVENT.getString() + ",All");
    }

    @Keep
    public boolean getParkingFileNumber() {
        return getFileNumber(CameraFolder.PARKING.getString());
    }

    @Keep
    public boolean getParkingFolderCapacity() {
        return getFolderCapacity(CameraFolder.PARKING.getString());
    }

    @Keep
    public boolean getParkingFolderRemaining() {
        return getFolderRemaining(CameraFolder.PARKING.getString());
    }

    @Keep
    public boolean getParkingFileList(String param) {
        return getFileList(CameraFolder.PARKING.getString() + "," + param);
    }

    @Keep
    public boolean getParkingFileListAll() {
        return getFileList(CameraFolder.PARKING.getString() + ",All");
    }

    @Keep
    public boolean getLogDataFileNumber() {
        return getFileNumber(CameraFolder.LOGDATA.getString());
    }

    @Keep
    public boolean getLogDataFolderCapacity() {
        return getFolderCapacity(CameraFolder.LOGDATA.getString());
    }

    @Keep
    public boolean getLogDataFolderRemaining() {
        return getFolderRemaining(CameraFolder.LOGDATA.getString());
    }

    @Keep
    public boolean getLogDataFileList(String param) {
        return getFileList(CameraFolder.LOGDATA.getString() + "," + param);
    }

    @Keep
    public boolean getLogDataFileListAll() {
        return getFileList(CameraFolder.LOGDATA.getString() + ",All");
    }


    @Keep
    public boolean getManualFileNumber() {
        return getFileNumber(CameraFolder.MANUAL.getString());
    }

    @Keep
    public boolean getManualFolderCapacity() {
        return getFolderCapacity(CameraFolder.MANUAL.getString());
    }

    @Keep
    public boolean getManualFolderRemaining() {
        return getFolderRemaining(CameraFolder.MANUAL.getString());
    }

    @Keep
    public boolean getManualFileList(String param) {
        return getFileList(CameraFolder.MANUAL.getString() + "," + param);
    }

    @Keep
    public boolean getManualFileListAll() {
        return getFileList(CameraFolder.MANUAL.getString() + ",All");
    }


    @Keep
    public boolean getOriginalFile(String param) {
        // Appends ",Original" so getFile splits it back into name and argument; a param that
        // already holds a comma splits early, for example "a,b" sends name a with arg b and the
        // Original suffix is dropped.
        return getFile(param + ",Original");
    }

    @Keep
    public boolean getOriginalFileRange(String param, String range0, String range1) {
        // The argument is "Range_" plus both bounds joined by "_", so range0 "0" and range1 "1023"
        // give arg "Range_0_1023"; the bounds are inserted as given, with no check on order or
        // format.
        return getFile(param + ",Range_" + range0 + "_" + range1);
    }

    @Keep
    public boolean getThumbnailFile(String param) {
        // Same path as getOriginalFile with the argument "Thumbnail", so the same comma rule
        // applies to param.
        return getFile(param + ",Thumbnail");
    }

    @Keep
    public boolean systemReset() {
        // The camera command is SetDefault; the method name and wire name differ.
        return super.sendCommandMessage(makeXcCmdMsg("SetDefault"));
    }

    /********************
     * Action Mode
     ********************/
    @Keep
    public boolean setActionModeSceneNormal() {
        // Each preset in the mode sections passes one enum constant's getString() to the matching
        // setter, so the value actually sent is defined in the enum, not here.
        return setActionModeScene(ShootingScene.Normal.getString());
    }

    @Keep
    public boolean setActionModeSceneLandscape() {
        return setActionModeScene(ShootingScene.Landscape.getString());
    }

    @Keep
    public boolean setActionModeSceneSnow() {
        return setActionModeScene(ShootingScene.Snow.getString());
    }

    @Keep
    public boolean setActionModeSceneMonochrome() {
        return setActionModeScene(ShootingScene.Monochrome.getString());
    }

    @Keep
    public boolean setActionModeVideoResolution_3840_1920() {
        // The action and circuit resolution presets share the VideoResolution enum but reach
        // different commands, SetVideoRes and SetCircuitVideoRes.
        return setActionModeVideoResolution(VideoResolution.R_3840_1920.getString());
    }

    @Keep
    public boolean setActionModeVideoResolution_2880_1440() {
        return setActionModeVideoResolution(VideoResolution.R_2880_1440.getString());
    }

    @Keep
    public boolean setActionModeWideDynamicRangeHigh() {
        return setActionModeWideDynamicRange(WideDynamicRange.High.getString());
    }

    @Keep
    public boolean setActionModeWideDynamicRangeLow() {
        return setActionModeWideDynamicRange(WideDynamicRange.Low.getString());
    }

    @Keep
    public boolean setActionModeWideDynamicRangeOff() {
        return setActionModeWideDynamicRange(WideDynamicRange.Off.getString());
    }

    /********************
     * Circuit Mode
     ********************/
    @Keep
    public boolean setCircuitModeSceneNormal() {
        // Circuit scene presets reuse the ShootingScene constants of the action-mode presets but
        // send SetShootingSceneCir instead of SetShootingSceneAct.
        return setCircuitModeScene(ShootingScene.Normal.getString());
    }

    @Keep
    public boolean setCircuitModeSceneLandscape() {
        return setCircuitModeScene(ShootingScene.Landscape.getString());
    }

    @Keep
    public boolean setCircuitModeSceneSnow() {
        return setCircuitModeScene(ShootingScene.Snow.getString());
    }

    @Keep
    public boolean setCircuitModeSceneMonochrome() {
        return setCircuitModeScene(ShootingScene.Monochrome.getString());
    }

    @Keep
    public boolean setCircuitModeVideoResolution_3840_1920() {
        return setCircuitModeVideoResolution(VideoResolution.R_3840_1920.getString());
    }

    @Keep
    public boolean setCircuitModeVideoResolution_2880_1440() {
        return setCircuitModeVideoResolution(VideoResolution.R_2880_1440.getString());
    }

    @Keep
    public boolean setCircuitModeWideDynamicRangeHigh() {
        return setCircuitModeWideDynamicRange(WideDynamicRange.High.getString());
    }

    @Keep
    public boolean setCircuitModeWideDynamicRangeLow() {
        return setCircuitModeWideDynamicRange(WideDynamicRange.Low.getString());
    }

    @Keep
    public boolean setCircuitModeWideDynamicRangeOff() {
        return setCircuitModeWideDynamicRange(WideDynamicRange.Off.getString());
    }

    /********************
     * Drive Mode
     ********************/
    @Keep
    public boolean setDriveModeEventSensitivity_1_5() {
        // Ten drive sensitivity presets all go to SetAccSensitivity; S_2_0 appears last in this
        // list but nothing here depends on the order.
        return setDriveModeEventSensitivity(DriveEventSensitivity.S_1_5.getString());
    }

    @Keep
    public boolean setDriveModeEventSensitivity_1_2() {
        return setDriveModeEventSensitivity(DriveEventSensitivity.S_1_2.getString());
    }

    @Keep
    public boolean setDriveModeEventSensitivity_0_9() {
        return setDriveModeEventSensitivity(DriveEventSensitivity.S_0_9.getString());
    }

    @Keep
    public boolean setDriveModeEventSensitivity_0_7() {
        return setDriveModeEventSensitivity(DriveEventSensitivity.S_0_7.getString());
    }

    @Keep
    public boolean setDriveModeEventSensitivity_0_5() {
        return setDriveModeEventSensitivity(DriveEventSensitivity.S_0_5.getString());
    }

    @Keep
    public boolean setDriveModeEventSensitivity_0_4() {
        return setDriveModeEventSensitivity(DriveEventSensitivity.S_0_4.getString());
    }

    @Keep
    public boolean setDriveModeEventSensitivity_0_3() {
        return setDriveModeEventSensitivity(DriveEventSensitivity.S_0_3.getString());
    }

    @Keep
    public boolean setDriveModeEventSensitivity_0_2() {
        return setDriveModeEventSensitivity(DriveEventSensitivity.S_0_2.getString());
    }

    @Keep
    public boolean setDriveModeEventSensitivity_0_1() {
        return setDriveModeEventSensitivity(DriveEventSensitivity.S_0_1.getString());
    }

    @Keep
    public boolean setDriveModeEventSensitivity_2_0() {
        return setDriveModeEventSensitivity(DriveEventSensitivity.S_2_0.getString());
    }

    /**
     * On and Off are the only two switch presets; each sends SetDriveShockDetectSwitchMode with
     * the enum string.
     */
    @Keep
    public boolean setDriveModeShockDetectSwitchModeOn() {
        return setDriveModeShockDetectSwitchMode(ShockDetectSwitchMode.On.getString());
    }

    @Keep
    public boolean setDriveModeShockDetectSwitchModeOff() {
        return setDriveModeShockDetectSwitchMode(ShockDetectSwitchMode.Off.getString());
    }

    @Keep
    public boolean setDriveModeWideDynamicRangeHigh() {
        return setDriveModeWideDynamicRange(WideDynamicRange.High.getString());
    }

    @Keep
    public boolean setDriveModeWideDynamicRangeLow() {
        return setDriveModeWideDynamicRange(WideDynamicRange.Low.getString());
    }

    @Keep
    public boolean setDriveModeWideDynamicRangeOff() {
        return setDriveModeWideDynamicRange(WideDynamicRange.Off.getString());
    }

    /********************
     * Parking Mode
     ********************/
    @Keep
    public boolean setParkingModeEventSensitivity_1_0() {
        // Ten parking sensitivity presets, all sent through SetParkingSensitivity with
        // ParkingEventSensitivity strings, separate from the drive-mode enum.
        return setParkingModeEventSensitivity(ParkingEventSensitivity.S_1_0.getString());
    }

    @Keep
    public boolean setParkingModeEventSensitivity_0_7() {
        return setParkingModeEventSensitivity(ParkingEventSensitivity.S_0_7.getString());
    }

    @Keep
    public boolean setParkingModeEventSensitivity_0_5() {
        return setParkingModeEventSensitivity(ParkingEventSensitivity.S_0_5.getString());
    }

    @Keep
    public boolean setParkingModeEventSensitivity_0_35() {
        return setParkingModeEventSensitivity(ParkingEventSensitivity.S_0_35.getString());
    }

    @Keep
    public boolean setParkingModeEventSensitivity_0_25() {
        return setParkingModeEventSensitivity(ParkingEventSensitivity.S_0_25.getString());
    }

    @Keep
    public boolean setParkingModeEventSensitivity_0_15() {
        return setParkingModeEventSensitivity(ParkingEventSensitivity.S_0_15.getString());
    }

    @Keep
    public boolean setParkingModeEventSensitivity_0_1() {
        return setParkingModeEventSensitivity(ParkingEventSensitivity.S_0_1.getString());
    }

    @Keep
    public boolean setParkingModeEventSensitivity_0_05() {
        return setParkingModeEventSensitivity(ParkingEventSensitivity.S_0_05.getString());
    }

    @Keep
    public boolean setParkingModeEventSensitivity_0_02() {
        return setParkingModeEventSensitivity(ParkingEventSensitivity.S_0_02.getString());
    }

    @Keep
    public boolean setParkingModeEventSensitivity_0_01() {
        return setParkingModeEventSensitivity(ParkingEventSensitivity.S_0_01.getString());
    }

    @Keep
    public boolean setParkingModeLEDModeOn() {
        // Parking LED presets send SetParkingLEDMode with the On or Off constant of
        // ParkingLEDMode.
        return setParkingModeLEDMode(ParkingLEDMode.On.getString());
    }

    @Keep
    public boolean setParkingModeLEDModeOff() {
        return setParkingModeLEDMode(ParkingLEDMode.Off.getString());
    }

    @Keep
    public boolean setParkingModeShockDetectSwitchModeOn() {
        return setParkingModeShockDetectSwitchMode(ShockDetectSwitchMode.On.getString());
    }

    @Keep
    public boolean setParkingModeShockDetectSwitchModeOff() {
        return setParkingModeShockDetectSwitchMode(ShockDetectSwitchMode.Off.getString());
    }

    @Keep
    public boolean setParkingModeTemplateModeShortParkingOn() {
        // The two template presets send SetParkingTemplateMode with ShortParkingOn or
        // ShortParkingOff.
        return setParkingModeTemplateMode(ParkingTemplateMode.ShortParkingOn.getString());
    }

    @Keep
    public boolean setParkingModeTemplateModeShortParkingOff() {
        return setParkingModeTemplateMode(ParkingTemplateMode.ShortParkingOff.getString());
    }

    @Keep
    public boolean setParkingModeWaitTime10() {
        // The number in the method name is not the one in the constant: WaitTime10 sends On600,
        // WaitTime5 sends On300 and WaitTime1 sends On60, and only the constant decides what goes
        // to the camera.
        return setParkingModeWaitTime(ParkingWaitTime.On600.getString());
    }

    @Keep
    public boolean setParkingModeWaitTime5() {
        return setParkingModeWaitTime(ParkingWaitTime.On300.getString());
    }

    @Keep
    public boolean setParkingModeWaitTime1() {
        return setParkingModeWaitTime(ParkingWaitTime.On60.getString());
    }

    @Keep
    public boolean setParkingModeWideDynamicRangeHigh() {
        return setParkingModeWideDynamicRange(WideDynamicRange.High.getString());
    }

    @Keep
    public boolean setParkingModeWideDynamicRangeLow() {
        return setParkingModeWideDynamicRange(WideDynamicRange.Low.getString());
    }

    @Keep
    public boolean setParkingModeWideDynamicRangeOff() {
        return setParkingModeWideDynamicRange(WideDynamicRange.Off.getString());
    }

    /********************
     * Main Setting
     ********************/
    @Keep
    public boolean setPartitionPatternDrive() {
        // Partition presets send SetPartitionPattern with either Drive or Action from
        // PartitionPattern.
        return setPartitionPattern(PartitionPattern.Drive.getString());
    }

    @Keep
    public boolean setPartitionPatternAction() {
        return setPartitionPattern(PartitionPattern.Action.getString());
    }

    @Keep
    public boolean setSoundLevelOn100() {
        // Sound level presets reach the camera as SetBuzzerLevel, matching the GetBuzzerLevel read
        // in getSoundLevel.
        return setSoundLevel(SoundLevel.On100.getString());
    }

    @Keep
    public boolean setSoundLevelOn50() {
        return setSoundLevel(SoundLevel.On50.getString());
    }

    @Keep
    public boolean setSoundLevelOff() {
        return setSoundLevel(SoundLevel.Off.getString());
    }

    @Keep
    public boolean setSoundRecordingOn() {
        // Sound recording presets use SetAudioMode, the counterpart of GetAudioMode in
        // getSoundRecording.
        return setSoundRecording(SoundRecording.On.getString());
    }

    @Keep
    public boolean setSoundRecordingOff() {
        return setSoundRecording(SoundRecording.Off.getString());
    }

    @Keep
    public boolean setLanguageJPN() {
        // Language presets cover JPN and ENG only, each sent through SetLang.
        return setLanguage(Language.JPN.getString());
    }

    @Keep
    public boolean setLanguageENG() {
        return setLanguage(Language.ENG.getString());
    }

    @Keep
    public boolean setOperationModeCircuit() {
        // SetOperationMode is a command separate from SetCameraMode used by startRecordMode and
        // the other mode switches, so changing one does not send the other.
        return setOperationMode(CameraOperationMode.CircuitRecMode.getString());
    }

    @Keep
    public boolean setOperationModeDrive() {
        return setOperationMode(CameraOperationMode.DriveRecMode.getString());
    }

    @Keep
    public boolean setExposurePlus2() {
        // Thirteen exposure presets run from PLUS_2 down through ZERO to MINUS_2, each sending
        // SetExpoComp with the ExposureLevel string.
        return setExposure(ExposureLevel.PLUS_2.getString());
    }

    @Keep
    public boolean setExposurePlus1_7() {
        return setExposure(ExposureLevel.PLUS_1_7.getString());
    }

    @Keep
    public boolean setExposurePlus1_3() {
        return setExposure(ExposureLevel.PLUS_1_3.getString());
    }

    @Keep
    public boolean setExposurePlus1() {
        return setExposure(ExposureLevel.PLUS_1.getString());
    }

    @Keep
    public boolean setExposurePlus0_7() {
        return setExposure(ExposureLevel.PLUS_0_7.getString());
    }

    @Keep
    public boolean setExposurePlus0_3() {
        return setExposure(ExposureLevel.PLUS_0_3.getString());
    }

    @Keep
    public boolean setExposureZero() {
        return setExposure(ExposureLevel.ZERO.getString());
    }

    @Keep
    public boolean setExposureMinus0_3() {
        return setExposure(ExposureLevel.MINUS_0_3.getString());
    }

    @Keep
    public boolean setExposureMinus0_7() {
        return setExposure(ExposureLevel.MINUS_0_7.getString());
    }

    @Keep
    public boolean setExposureMinus1() {
        return setExposure(ExposureLevel.MINUS_1.getString());
    }

    @Keep
    public boolean setExposureMinus1_3() {
        return setExposure(ExposureLevel.MINUS_1_3.getString());
    }

    @Keep
    public boolean setExposureMinus1_7() {
        return setExposure(ExposureLevel.MINUS_1_7.getString());
    }

    @Keep
    public boolean setExposureMinus2() {
        return setExposure(ExposureLevel.MINUS_2.getString());
    }

}
