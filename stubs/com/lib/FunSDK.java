/*
 * Every method passes its arguments straight to one static method of a com.lib.standin class and
 * returns that method's result; MyUnInitNetSDK and DevStopUploadData instead return 0 without
 * calling anything. Phone and email variants of the password-reset and binding calls share one
 * Accounts method and differ only in the message number they pass: 5016 and 5045 for the reset,
 * 5014 and 5043 for sending the code, 5015 and 5044 for checking it, 5050 and 5054 for the binding
 * code, and 5051 and 5055 for the binding. SysDeleteDev passes only the device id on, and its user
 * and password are not used.
 */
package com.lib;

import android.content.res.AssetManager;

import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.lib.standin.Accounts;
import com.lib.standin.Bus;
import com.lib.standin.Cloud;
import com.lib.standin.Devices;
import com.lib.standin.Files;
import com.lib.standin.Lang;
import com.lib.standin.Media;
import com.lib.standin.Net;
import com.lib.standin.Times;

/**
 * Stand-in for the device SDK's main entry: every call routes to one domain of the stand-in in
 * com.lib.standin (Bus: handles and answers; Accounts: the cloud's accounts and device lists;
 * Devices/Commands: configs and commands; Net: LAN search, network setup, firmware; Files: record
 * files, pictures, downloads; Media: players; Lang: texts). An asynchronous call answers the
 * IFunSDKResult registered for hUser on the main looper (see Bus).
 */
public class FunSDK {

    // ---- handles, texts, attributes ----

    public static int RegUser(IFunSDKResult r) {
        return Bus.reg(r);
    }

    public static int GetId(int old, IFunSDKResult r) {
        return Bus.getId(old, r);
    }

    public static int UnRegUser(int hUser) {
        Bus.unreg(hUser);
        return 0;
    }

    public static String TS(String key) {
        return Lang.ts(key);
    }

    public static int InitLanguage(AssetManager assets, String path) {
        return Lang.load(assets, path);
    }

    public static String GetFunStrAttr(int id) {
        return Accounts.strAttr(id);
    }

    public static int SetFunIntAttr(int id, int value) {
        return Media.setFunIntAttr(id, value);
    }

    public static int SetIntAttr(int handle, int attr, int value) {
        return Media.setIntAttr(handle, attr, value);
    }

    public static int GetIntAttr(int handle, int attr) {
        return Media.getIntAttr(handle, attr);
    }

    public static int GetAttr(int handle, int attr, byte[] out) {
        return Media.getAttr(handle, attr, out);
    }

    public static int ToTimeType(int[] time) {
        return Times.toTimeType(time);
    }

    public static int ToTime(int timeType, int[] time) {
        return Times.toTime(timeType, time);
    }

    // ---- start-up and login ----

    public static int MyInitNetSDK() {
        return Accounts.initNet(null, 0);
    }

    public static int MyUnInitNetSDK() {
        return 0;
    }

    public static int SysInitNet(String servers, int port) {
        return Accounts.initNet(servers, port);
    }

    public static int SysInitLocal(String path) {
        return Accounts.initLocal(path);
    }

    public static int SysInitAsAPModle(String path) {
        return Accounts.initAp(path);
    }

    public static int SysGetDevList(int hUser, String user, String pwd, int seq) {
        return Accounts.getDevList(hUser, user, pwd, seq);
    }

    public static int SysGetDevListEx(int hUser, String openId, String type, int kind, int seq) {
        return Accounts.getDevListEx(hUser, openId, type, kind, seq);
    }

    public static int SysBindingAccount(int hUser, String user, String pwd, int seq) {
        return Accounts.bindAccount(hUser, user, pwd, seq);
    }

    public static int SysLogout(int hUser, int seq) {
        return Accounts.logout(hUser, seq);
    }

    public static int XMVideoLogin(int hUser, String user, String pwd, int seq) {
        return Accounts.videoLogin(hUser, user, pwd, seq);
    }

    public static int XMVideoLogout(int hUser, int seq) {
        return Accounts.videoLogout(hUser, seq);
    }

    // ---- the account ----

    public static int SysGetUerInfo(int hUser, String user, String pwd, int seq) {
        return Accounts.getUserInfo(hUser, user, pwd, seq);
    }

    public static int SysCheckUserRegiste(int hUser, String name, int seq) {
        return Accounts.checkUserRegistered(hUser, name, seq);
    }

    public static int SysModifyUserName(int hUser, String name, int seq) {
        return Accounts.modifyUserName(hUser, name, seq);
    }

    public static int SysEditPwdXM(int hUser, String user, String oldPwd, String newPwd, int seq) {
        return Accounts.editPassword(hUser, user, oldPwd, newPwd, seq);
    }

    public static int SysRegUserToXM(int hUser, String user, String pwd, int seq) {
        return Accounts.register(hUser, user, pwd, seq);
    }

    public static int ResetPwdXM(int hUser, String phone, String newPwd, int seq) {
        return Accounts.resetPassword(hUser, phone, newPwd, 5016, seq);
    }

    public static int SysChangePwdByEmail(int hUser, String email, String newPwd, int seq) {
        return Accounts.resetPassword(hUser, email, newPwd, 5045, seq);
    }

    public static int SysForgetPwdXM(int hUser, String phone, int seq) {
        return Accounts.sendResetCode(hUser, phone, 5014, seq);
    }

    public static int SysSendCodeForEmail(int hUser, String email, int seq) {
        return Accounts.sendResetCode(hUser, email, 5043, seq);
    }

    public static int CheckResetCodeXM(int hUser, String phone, String code, int seq) {
        return Accounts.checkResetCode(hUser, phone, code, 5015, seq);
    }

    public static int SysCheckCodeForEmail(int hUser, String email, String code, int seq) {
        return Accounts.checkResetCode(hUser, email, code, 5044, seq);
    }

    public static int SysSendBindingPhoneCode(int hUser, String phone, String user, String pwd, int seq) {
        return Accounts.sendBindCode(hUser, phone, user, pwd, 5050, seq);
    }

    public static int SysSendBindingEmailCode(int hUser, String email, String user, String pwd, int seq) {
        return Accounts.sendBindCode(hUser, email, user, pwd, 5054, seq);
    }

    public static int SysBindingPhone(int hUser, String user, String pwd, String phone, String code, int seq) {
        return Accounts.bind(hUser, user, pwd, phone, code, "phone", 5051, seq);
    }

    public static int SysBindingEmail(int hUser, String user, String pwd, String email, String code, int seq) {
        return Accounts.bind(hUser, user, pwd, email, code, "email", 5055, seq);
    }

    public static int SysCancellationAccount(int hUser, String code, int seq) {
        return Accounts.cancelAccount(hUser, code, seq);
    }

    public static int SysOpenWXAlarmListen(int hUser, String devId, int seq) {
        return Accounts.setWxAlarm(hUser, devId, true, seq);
    }

    public static int SysCloseWXAlarmListen(int hUser, String devId, int seq) {
        return Accounts.setWxAlarm(hUser, devId, false, seq);
    }

    public static int SysWXAlarmStateCheck(int hUser, String devId, int seq) {
        return Accounts.wxAlarmState(hUser, devId, seq);
    }

    public static int SysGetDevAbilitySetFromServer(int hUser, String json, int seq) {
        return Net.abilitySet(hUser, json, seq);
    }

    /** The cloud's newest app, if newer than version (5076). */
    public static int SysCheckAppVersion(int hUser, String version, int seq) {
        return Cloud.appVersion(hUser, version, seq);
    }

    /** A token for uploading to the account's object storage (6210). */
    public static int SysGetOSSToken(int hUser, int seq) {
        return Cloud.ossToken(hUser, seq);
    }

    /** Uploads the file at path as objectName with a token from SysGetOSSToken (6211). */
    public static int SysOSSUpload(int hUser, String token, String path, String objectName, int seq) {
        return Cloud.ossUpload(hUser, token, path, objectName, seq);
    }

    // ---- the account's devices ----

    public static int SysAddDevice(int hUser, byte[] devInfo, String options, String reserved, int seq) {
        return Accounts.addDevice(hUser, devInfo, options, reserved, seq);
    }

    public static int SysDeleteDev(int hUser, String devId, String user, String pwd, int seq) {
        return Accounts.deleteDevice(hUser, devId, seq);
    }

    public static int SysChangeDevInfo(int hUser, byte[] devInfo, String a, String b, int seq) {
        return Accounts.changeDevInfo(hUser, devInfo, a, b, seq);
    }

    public static int SysGetDevState(int hUser, String devId, int seq) {
        return Accounts.getDevState(hUser, devId, seq);
    }

    public static int SysDevIsMasterAccount(String devId) {
        return Accounts.isMaster(devId);
    }

    public static int SysIsDevMasterAccountFromServer(int hUser, String devId, int seq) {
        return Accounts.isMasterFromServer(hUser, devId, seq);
    }

    public static int SysSetDevMasterAccount(int hUser, String devId, String masterUser, int seq) {
        return Accounts.setMaster(hUser, devId, masterUser, seq);
    }

    public static int SysGetDevUserInfo(int hUser, String devId, int seq) {
        return Accounts.getDevUsers(hUser, devId, seq);
    }

    public static String SysGetDevComment(String devId) {
        return Accounts.getDevComment(devId);
    }

    // ---- device login, passwords, share codes ----

    public static int DevSetLocalPwd(String devId, String user, String pwd) {
        return Accounts.setLocalPwd(devId, user, pwd);
    }

    public static String DevGetLocalPwd(String devId) {
        return Accounts.localPwd(devId);
    }

    public static String DevMD5Encrypt(String pwd) {
        return Devices.md5(pwd == null ? "" : pwd);
    }

    public static String EncDevInfo(String devId, String user, String pwd, int type) {
        return Devices.encDevInfo(devId, user, pwd, type);
    }

    public static String DecDevInfo(String text) {
        return Devices.decDevInfo(text);
    }

    public static int DevLogout(int hUser, String devId, int seq) {
        return Net.logout(hUser, devId, seq);
    }

    public static int DevWakeUp(int hUser, String devId, int seq) {
        return Net.wakeUp(hUser, devId, seq);
    }

    public static int DevStartUploadData(int hUser, String devId, int type, int seq) {
        return Net.uploadData(hUser, devId, type, seq);
    }

    public static int DevStopUploadData(int hUser, String devId, int type, int seq) {
        return 0;
    }

    public static int DevIsSearched(String devId, byte[] out) {
        return Net.isSearched(devId, out);
    }

    // ---- configs and commands ----

    public static int DevGetConfigByJson(int hUser, String devId, String name, int bufSize, int channel, int timeout, int seq) {
        return Devices.getConfig(hUser, devId, name, bufSize, channel, timeout, seq);
    }

    public static int DevSetConfigByJson(int hUser, String devId, String name, String json, int channel, int timeout, int seq) {
        return Devices.setConfig(hUser, devId, name, json, channel, timeout, seq);
    }

    public static int DevCmdGeneral(int hUser, String devId, int cmdId, String name, int bufSize, int timeout, byte[] data, int channel, int seq) {
        return Devices.cmdGeneral(hUser, devId, cmdId, name, bufSize, timeout, data, channel, seq);
    }

    public static int DevSetConfig(int hUser, String devId, String name, byte[] data, int channel, int timeout, int seq) {
        return Net.setStructConfig(hUser, devId, name, data, channel, timeout, seq);
    }

    public static int GetDevAbility(String devId, String path) {
        return Devices.ability(devId, path);
    }

    public static int GetDSSAbility(String devId, int channel) {
        return Devices.dssAbility(devId, channel);
    }

    public static int DevPTZControl(int hUser, String devId, int channel, int cmd, int stop, int speed, int seq) {
        return Net.ptzControl(hUser, devId, channel, cmd, stop, speed, seq);
    }

    public static int DevOption(int hUser, String devId, int option, byte[] in, int inLen, int outLen, int timeout, int channel, String path, int seq) {
        return Files.option(hUser, devId, option, in, inLen, outLen, timeout, channel, path, seq);
    }

    // ---- LAN search, network setup, firmware ----

    public static int DevSearchDevice(int hUser, int timeout, int seq) {
        return Net.search(hUser, timeout, seq);
    }

    public static int DevStartWifiConfig(int hUser, String devId, String ssid, String pwd, int timeout) {
        return Net.startWifiConfig(hUser, devId, ssid, pwd, timeout);
    }

    public static int DevStartWifiConfigByAPLogin(int hUser, String ip, String ssid, String pwd, int timeout) {
        return Net.startWifiConfig(hUser, ip, ssid, pwd, timeout);
    }

    public static int DevStopWifiConfig() {
        return Net.stopWifiConfig();
    }

    public static int DevStartAPConfig(int hUser, int type, String ssid, String wifiInfo, String netInfo, String gateway, int pwdType, int reserved, String mac, int timeout) {
        return Net.startApConfig(hUser, type, ssid, wifiInfo, netInfo, gateway, pwdType, reserved, mac, timeout);
    }

    public static int DevStopAPConfig() {
        return Net.stopApConfig();
    }

    public static int DevCheckUpgrade(int hUser, String devId, int seq) {
        return Net.checkUpgrade(hUser, devId, seq);
    }

    public static int DevStartUpgrade(int hUser, String devId, int type, int seq) {
        return Net.startUpgrade(hUser, devId, type, null, seq);
    }

    public static int DevStartUpgradeByFile(int hUser, String devId, String path, int seq) {
        return Net.startUpgrade(hUser, devId, 0, path, seq);
    }

    // ---- record files, pictures, downloads ----

    public static int DevFindFile(int hUser, String devId, byte[] findInfo, int maxCount, int timeout, int seq) {
        return Files.findFile(hUser, devId, findInfo, maxCount, timeout, seq);
    }

    public static int DevFindFileByTime(int hUser, String devId, byte[] searchByTime, int timeout, int seq) {
        return Files.findFileByTime(hUser, devId, searchByTime, timeout, seq);
    }

    public static int StopDevSearchPic(int hUser, String devId, int seq) {
        return Files.stopSearchPic(hUser, devId, seq);
    }

    public static int DevSearchPicture(int hUser, String devId, int cmdId, int bufSize, int timeout, byte[] data, int count, int channel, String path, int seq) {
        return Files.searchPicture(hUser, devId, cmdId, bufSize, timeout, data, count, channel, path, seq);
    }

    public static int DevDowonLoadByFile(int hUser, String devId, byte[] fileData, String path, int seq) {
        return Files.downloadByFile(hUser, devId, fileData, path, seq);
    }

    public static int DevDowonLoadByTime(int hUser, String devId, byte[] findInfo, String path, int seq) {
        return Files.downloadByTime(hUser, devId, findInfo, path, seq);
    }

    public static int DevStopDownLoad(int handle) {
        return Files.stopDownload(handle);
    }

    public static int DownloadRecordBImage(int hUser, String devId, int channel, int time, String path, int type, int seq) {
        return Files.downloadRecordImage(hUser, devId, channel, time, path, type, seq);
    }

    public static int CancelDownloadRecordImage(String devId, int id) {
        return Files.cancelRecordImage(devId, id);
    }

    public static int SetDownRBImageQueueSize(String devId, int size) {
        return Files.setRecordImageQueue(devId, size);
    }

    public static SDK_FishEyeFrame JPGHead_Read_Exif(String path) {
        return Files.readFishEyeHeader(path);
    }

    public static int GetMediaThumbnail(String path, String out) {
        return Files.mediaThumbnail(path, out);
    }

    public static byte[] MediaGetDecParam(String path) {
        return Files.decParam(path);
    }

    public static int MediaGetCodecType(String path) {
        return Files.codecType(path);
    }

    // ---- players ----

    public static int MediaRealPlay(int hUser, String devId, int channel, int stream, Object view, int seq) {
        return Media.realPlay(hUser, devId, channel, stream, view, seq);
    }

    public static int MediaNetRecordPlayByTime(int hUser, String devId, byte[] findInfo, Object view, int seq) {
        return Media.recordPlayByTime(hUser, devId, findInfo, view, seq);
    }

    public static int MediaCloudRecordPlay(int hUser, String devId, int channel, String stream, int begin, int end, Object view, int seq) {
        return Media.cloudPlay(hUser, devId, channel, stream, begin, end, view, seq);
    }

    public static int MediaCloudRecordDownload(int hUser, String devId, int channel, String stream, int begin, int end, String path, int seq) {
        return Files.cloudDownload(hUser, devId, channel, stream, begin, end, path, seq);
    }

    public static int MediaLocRecordPlay(int hUser, String path, Object view, int seq) {
        return Media.localPlay(hUser, path, view, seq);
    }

    public static int MediaByVideoId(int hUser, String uuid, Object view, int seq) {
        return Media.squarePlay(hUser, uuid, view, seq);
    }

    public static int GetVideoInfo(int hUser, String uuid, int seq) {
        return Media.squareVideoInfo(hUser, uuid, seq);
    }

    public static int MediaStop(int hPlay) {
        return Media.stop(hPlay);
    }

    public static int MediaPause(int hPlay, int pause, int seq) {
        return Media.pause(hPlay, pause, seq);
    }

    public static int MediaSeekToTime(int hPlay, int position, int time, int seq) {
        return Media.seek(hPlay, position, time, seq);
    }

    public static int MediaSetPlaySpeed(int hPlay, int speed, int seq) {
        return Media.setSpeed(hPlay, speed, seq);
    }

    public static int MediaSetSound(int hPlay, int volume, int seq) {
        return Media.setSound(hPlay, volume, seq);
    }

    public static int MediaSetPlayView(int hPlay, Object view, int seq) {
        return Media.setView(hPlay, view, seq);
    }

    public static int MediaSnapImage(int hPlay, String path, int seq) {
        return Media.snap(hPlay, path, seq);
    }

    public static int MediaStartRecord(int hPlay, String path, int seq) {
        return Media.startRecord(hPlay, path, seq);
    }

    public static int MediaStopRecord(int hPlay, int seq) {
        return Media.stopRecord(hPlay, seq);
    }

    public static int DevStarTalk(int hUser, String devId, int seq) {
        return Media.startTalk(hUser, devId, seq);
    }

    public static int DevStopTalk(int hTalk) {
        return Media.stopTalk(hTalk);
    }

    public static int DevSendTalkData(String devId, byte[] data, int len) {
        return Media.sendTalkData(devId, data, len);
    }

    public static int MediaGetThumbnail(int hPlay, String path, int seq) {
        return Media.thumbnail(hPlay, path, seq);
    }
}
