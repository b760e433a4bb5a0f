/*
 * Each call builds its url on HOST and sends it through BaseApi. Profile edits and avatar uploads
 * keep their Request so each can be cancelled alone, while stop() ends every request this api
 * started.
 */
package com.ralnevio.richread.api;

import com.android.volley.Request;
import com.ralnevio.richread.data.UserData;
import com.ralnevio.richread.net.UploadParam;
import com.ralnevio.richread.utils.DeviceUtil;

import java.util.Collections;

/** The reader: device sign-in (its reply sets the cookie), profile, avatar and feedback. */
public class UserApi extends BaseApi {

	/**
	 * Each field holds only the latest request; a second call replaces the reference, so cancel
	 * reaches only the newest one.
	 */
	private Request<?> mAvatarRequest;
	private Request<?> mModifyRequest;

	public void uploadDeviceInfo(String userAgent, ResponseListener<UserData> listener) {
		// The device's MAC address from DeviceUtil is sent along with the user agent.
		performPostRequest(url("/person/device"), params("ua", userAgent, "mac", DeviceUtil.getMacAddress()),
				listener, UserData.class);
	}

	public void modifyUserInfo(String name, String sex, String inviteCode, ResponseListener<UserData> listener) {
		mModifyRequest = performPostRequest(url("/person/profile"),
				params("name", name, "sex", sex, "code", inviteCode), listener, UserData.class);
	}

	public void uploadAvatar(String path, ResponseListener<Void> listener) {
		// The file at path is sent as the "avatar" part with type image/jpeg and no other fields.
		mAvatarRequest = performUploadRequest(url("/person/avatar"), new UploadParam("avatar", path, "image/jpeg"),
				Collections.<String, String>emptyMap(), listener, Void.class);
	}

	public void cancelUploadAvatar() {
		// Null until the first upload, so there is nothing to cancel before then.
		if (mAvatarRequest != null) {
			mAvatarRequest.cancel();
		}
	}

	public void cancelModifyUserInfo() {
		if (mModifyRequest != null) {
			mModifyRequest.cancel();
		}
	}

	public void submitFeedback(String content, ResponseListener<Void> listener) {
		performPostRequest(url("/person/feedback"), params("content", content), listener, Void.class);
	}
}
