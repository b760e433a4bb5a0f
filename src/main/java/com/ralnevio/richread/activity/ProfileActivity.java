/*
 * Loads the cached user from the disk cache at creation and fills the nickname, sex choice,
 * inviter field and avatar from it. Tapping the avatar opens ImageDialog, whose pick starts the
 * camera or gallery flow of PickImageActivity; onImageResult shows the chosen file and remembers
 * its path for upload. Confirm checks the nickname and submits; cancelling the progress dialog
 * cancels the requests in flight. Sex changes are written to Preferences as soon as they are
 * checked.
 */
package com.ralnevio.richread.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralnevio.richread.R;
import com.ralnevio.richread.RichReader;
import com.ralnevio.richread.api.BaseApi;
import com.ralnevio.richread.api.UserApi;
import com.ralnevio.richread.data.Result;
import com.ralnevio.richread.data.UserData;
import com.ralnevio.richread.utils.Preferences;
import com.ralnevio.richread.utils.RLog;
import com.ralnevio.richread.utils.SerializableDiskCache;
import com.ralnevio.richread.widgets.ImageDialog;
import com.chukong.android.stats.CocoData;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

/**
 * Edits nickname, sex, avatar and inviter code. Submitting starts the avatar upload and the info
 * update in parallel. Each callback marks its own request finished and reports only if the other
 * is finished too; a failure of either makes that report a failure.
 */
public class ProfileActivity extends PickImageActivity implements
		View.OnClickListener, ImageDialog.OnPickListener, DialogInterface.OnCancelListener,
		RadioGroup.OnCheckedChangeListener {

	private ImageView mAvatar;
	private EditText mNick;
	private View mConfirmBtn;
	private ImageDialog mDialog;
	private RadioGroup mGroup;

	private String male;
	private String female;

	private UserData mData;
	private UserApi mApi = new UserApi();
	
	private LinearLayout mInviteLayout; // 编辑界面 显示邀请码
	private View mInviteLine;
	
	private EditText mInviteCode; // 邀请码
	private String mCode;
	
	private String mAvatarPath;
	
	private ProgressDialog mProgressDialog;
	
	/**
	 * Completion flags for the two requests of one submit, reset by doSubmit each time;
	 * modifyFailed stays true once either request fails.
	 */
	public boolean modifyUserInfoFinish;
	public boolean modifyAvatarFinish;
	private boolean modifyFailed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profle);

		male = getString(R.string.male);
		female = getString(R.string.female);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		mDialog = new ImageDialog(this);
		mDialog.setOnPickListener(this);
		// initViews and displayAvatar read this object's fields without a null check, so the
		// screen needs a cached "user" entry.
		mData = (UserData) SerializableDiskCache.readObject("user", this);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.loading));
		mProgressDialog.setOnCancelListener(this);
		initViews();
		CocoData.onEvent(RichReader.S_CTX, "ProfilePage");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("profile");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("profile");
		MobclickAgent.onPause(this);
	}

	
	private void initViews() {
		mAvatar = (ImageView) findViewById(R.id.profile_avatar);
		mNick = (EditText) findViewById(R.id.profile_nick);
		mInviteCode = (EditText) findViewById(R.id.profile_invite_code);
		
		mGroup = (RadioGroup) findViewById(R.id.profile_sex);
		// The listener is attached before the initial check below, so checking the stored sex also
		// runs onCheckedChanged, which sets mData.sex to the exact label and saves it to
		// Preferences.
		mGroup.setOnCheckedChangeListener(this);
		mConfirmBtn = findViewById(R.id.profile_confirm);
		mConfirmBtn.setOnClickListener(this);
		mAvatar.setOnClickListener(this);

		mNick.setText(mData.name);

		if (mData.sex != null && !TextUtils.isEmpty(mData.sex)) {
			// A stored value counts as male when the male label ends with its trimmed text; any
			// other non-empty value selects female, and a null or empty value leaves both buttons
			// unchecked.
			if (male.endsWith(mData.sex.trim())) {
				mGroup.check(R.id.profile_sex_male);
			} else {
				mGroup.check(R.id.profile_sex_female);
			}
		}
		mInviteLayout = (LinearLayout)findViewById(R.id.profile_invite_layout);
		mInviteLine = findViewById(R.id.profile_invite_line);
		
		// 已有邀请人时只显示，不可再输入
		if(mData.directInviter != null && !TextUtils.isEmpty(mData.directInviter)) {
			// The inviter is shown only as a hint, so the field's text stays empty and
			// prepareSubmit sends an empty code for such users.
			mInviteCode.setHint(mData.directInviter);
			mInviteCode.setClickable(false);
			mInviteCode.setFocusable(false);
		}
		
		
		displayAvatar();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void displayAvatar() {
		// A local file wins; if it is missing or cannot be decoded, the remote face URL is loaded
		// instead.
		if (!TextUtils.isEmpty(mData.localAvatar)) {
			Bitmap bitmap = BitmapFactory.decodeFile(mData.localAvatar);
			if (bitmap != null) {
				mAvatar.setImageBitmap(bitmap);
				return;
			}
		}

		if (!TextUtils.isEmpty(mData.face)) {
			Picasso.with(this).load(mData.face).into(mAvatar);
		}
	}

	@Override
	protected void onImageResult(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		// An undecodable file is ignored and mAvatarPath keeps its earlier value. A set
		// mAvatarPath is what makes doSubmit upload an avatar, and localAvatar changes only in
		// memory here.
		if (bitmap != null) {
			mAvatar.setImageBitmap(bitmap);
			mData.localAvatar = path;
			mAvatarPath = path;
		}
	}

	@Override
	protected String getImageName() {
		return "avatar.jpg";
	}

	@Override
	public void onClick(View v) {
		if (v == mAvatar) {
			mDialog.show();
		} else if (v == mConfirmBtn) {
			prepareSubmit();
		} 
	}

	private void prepareSubmit() {
		// A nickname of only spaces trims to empty and is rejected before any request is sent.
		String nick = mNick.getText().toString().trim();
		
		if (TextUtils.isEmpty(nick)) {
			Toast.makeText(this, R.string.err_nick_empty, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		
		
		mData.name = nick;
		// sex is still null only when no stored value existed and the user never picked one, and
		// male is then sent.
		if (mData.sex == null) {
			mData.sex = male;
		}

		mCode = mInviteCode.getText().toString().trim();
		doSubmit();
	}

	private void doSubmit() {
		// With no new avatar the avatar side counts as finished at once, so the info callback
		// alone completes the submit. Example: the avatar upload succeeds first while info is
		// unfinished, so it only stores the path; when info then succeeds, both flags are true and
		// modifyFailed is false, so the success toast shows and the screen closes.
		if(!TextUtils.isEmpty(mAvatarPath)) {
			modifyAvatarFinish = false;
			mApi.uploadAvatar(mAvatarPath, new UploadAvatarResult());
		}  else {
			modifyAvatarFinish = true;
		}
		modifyUserInfoFinish = false;
		modifyFailed = false;
		mApi.modifyUserInfo(mData.name, mData.sex, mCode, new UploadUserInfoResult());
		mProgressDialog.show();
		
	}

	@Override
	public void onPick(int pickType) {
		// 1 表示拍照
		if (pickType == FROM_CAMERA) {
			pickFromCamera();
		} else {
			pickFromGallery();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// The avatar request is cancelled only when one was started, that is when mAvatarPath is
		// set.
		if (!TextUtils.isEmpty(mAvatarPath)) {
			mApi.cancelUploadAvatar();
		}
		mApi.cancelModifyUserInfo();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any id other than the female button maps to male.
		if (checkedId == R.id.profile_sex_female) {
			mData.sex = female;
		} else {
			mData.sex = male;
		}

		Preferences.saveSex(mData.sex);
	}
	
	/**
	 * Reports the info update. The toast and dismissal wait for the avatar side, except after an
	 * unsuccessful response, which toasts at once.
	 */
	private class UploadUserInfoResult implements
			BaseApi.ResponseListener<UserData> {

		@Override
		public void onErrorResponse(VolleyError error) {
			
			modifyUserInfoFinish = true;
			modifyFailed = true;
			if(mProgressDialog.isShowing() && modifyAvatarFinish) {
				mProgressDialog.dismiss();
			}
			
			if(modifyAvatarFinish) {
				RLog.d("modify_failed_4");
				Toast.makeText(ProfileActivity.this,
						R.string.modify_info_failed, Toast.LENGTH_SHORT)
						.show();
			}
		}

		@Override
		public void onResponse(Result<UserData> resp) {
			
			modifyUserInfoFinish = true;
			if(mProgressDialog.isShowing() && modifyAvatarFinish) {
				mProgressDialog.dismiss();
			}
			
			// The reward toast depends only on the task data in the body, not on isSuccess, and is
			// skipped when coins is zero.
			if (resp != null && resp.data != null && resp.data.tasks != null && resp.data.tasks.title != null && resp.data.tasks.coins != 0  ) { 
				StringBuilder reward = new StringBuilder();
				reward.append(resp.data.tasks.title);
				reward.append(",获取");
				reward.append(resp.data.tasks.coins);
				reward.append("积分");
				Toast.makeText(ProfileActivity.this, reward.toString(), Toast.LENGTH_SHORT).show();
			}
			
			if (resp != null && resp.isSuccess()) {
				Preferences.setUserNickName(mData.name);
				
				// Only the name is copied into the cached user, so the other cached fields keep
				// their values; the entry is dereferenced directly and must exist.
				UserData cachedUser = (UserData) SerializableDiskCache.readObject("user", getApplicationContext());
				cachedUser.name = mData.name;
				SerializableDiskCache.saveObject(cachedUser, "user", getApplicationContext() );
				
				// While the avatar upload is still running, its callback shows the final toast and
				// closes the screen; after a failed upload the screen stays open.
				if(modifyAvatarFinish && modifyFailed) {
					Toast.makeText(ProfileActivity.this,
							R.string.modify_info_failed, Toast.LENGTH_SHORT)
							.show();
				} else if(modifyAvatarFinish) {
					Toast.makeText(ProfileActivity.this,
							R.string.modify_info_succ, Toast.LENGTH_SHORT)
							.show();
					finish();
				}
				
			} else {
				// Marking failure here lets a still-running avatar callback end with the failure
				// toast instead of closing the screen.
				modifyFailed = true;
				
				if(resp == null) {
					RLog.d("modify_failed_ resp == null");
					Toast.makeText(ProfileActivity.this,
							R.string.modify_info_failed, Toast.LENGTH_SHORT)
							.show();
					return;
				}
				RLog.d("modify_failed_ !!! "+resp.code+ "!!!"+resp.msg);
				
				// The server's own message is shown instead of the generic failure text.
				Toast.makeText(ProfileActivity.this,
						resp.msg, Toast.LENGTH_SHORT)
						.show();
			}

		}

	}

	

	/**
	 * Mirrors the info listener with the flags swapped: each outcome marks the avatar side
	 * finished and leaves the final toast to whichever callback runs last.
	 */
	private class UploadAvatarResult implements
			BaseApi.ResponseListener<Void> {

		@Override
		public void onErrorResponse(VolleyError error) {
			modifyAvatarFinish = true;
			modifyFailed = true;
			if (mProgressDialog.isShowing() && modifyUserInfoFinish) {
				mProgressDialog.dismiss();
			}
			
			if(modifyUserInfoFinish) {
				RLog.d("modify_failed_2");
				Toast.makeText(ProfileActivity.this,
						R.string.modify_info_failed, Toast.LENGTH_SHORT)
						.show();
			}
		}

		@Override
		public void onResponse(Result<Void> resp) {
			modifyAvatarFinish = true;
			if (mProgressDialog.isShowing() && modifyUserInfoFinish) {
				mProgressDialog.dismiss();
			}
			
			if (resp != null && resp.isSuccess()) {
				// The avatar path is stored locally once the upload succeeds, whichever request
				// finishes first.
				Preferences.saveLocalAvatar(mAvatarPath);
				RLog.d(" save avatar "+mAvatarPath);
				if(modifyUserInfoFinish && modifyFailed) {
					Toast.makeText(ProfileActivity.this,
							R.string.modify_info_failed, Toast.LENGTH_SHORT)
							.show();
				} else if(modifyUserInfoFinish) {
					Toast.makeText(ProfileActivity.this,
							R.string.modify_info_succ, Toast.LENGTH_SHORT)
							.show();
					finish();
				}
			} else {
				// A response that is null or not successful counts as a failure, just like a
				// network error.
				modifyFailed = true;
				if(modifyUserInfoFinish) {
					RLog.d("modify_failed_3");
					Toast.makeText(ProfileActivity.this,
							R.string.modify_info_failed, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mApi.stop();
	}

}
