/*
 * Shows the signed-in user's cloud backups of the local Realm database, uploads new backups and
 * offers sign-out. onCreate first runs initViews, which opens Realm, gets the storage root,
 * connects the auth client, derives the per-user folder and creates the adapter. It then builds
 * the toolbar, lists the backups and starts analytics. The adapter holds the same backupItems
 * list, so every listing refills that list in place. An upload writes the Realm file under a
 * timestamped name and then lists again. onDestroy closes Realm and disconnects the auth client.
 */
package com.callavio.note.premium.backup;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.ListResult;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.StorageTask;
import com.google.firebase.storage.UploadTask;
import com.callavio.note.premium.R;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StorageActivity extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener {

	private BackupListAdapter adapter;
	/**
	 * Owned jointly with BackupListAdapter, which removes rows from it on delete; it must be
	 * changed in place and never replaced after the adapter exists.
	 */
	private List<BackupItem> backupItems;
	private Realm realm;
	private TextView totalBackupsText;
	private Button backupNowButton;
	private FirebaseAnalytics analytics;
	private StorageReference storageRef;
	private BackupAuth backupAuth;
	private ProgressBar uploadProgress, listProgress;
	private View layoutView;
	/**
	 * Stays empty when no Firebase user is signed in, in which case listing and uploads use the
	 * bucket root instead of a per-user folder.
	 */
	private String userFolder = "";

	@Override
	protected void attachBaseContext(Context newBase) {
		// The locale wrapper applies the app's chosen language to this activity's resources before
		// anything reads strings.
		super.attachBaseContext(app.common.locale.support.util.LocaleHelper.wrapContext(newBase));
		Log.d("StorageActivity", "attachBaseContext: starting");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		/* inflate menu */
		getMenuInflater().inflate(R.menu.actionbar_menu_backup, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int idOfItem = item.getItemId();
		// Sign-out goes through a confirmation dialog; the home arrow simply closes this screen.
		if (idOfItem == R.id.signout_backup) {
			/* sign out */
			showSignOutDialog();
		} else if (idOfItem == android.R.id.home) {
			/* move to previous activity */
			finish();
		}
		// Returning true for every item marks it handled, including ids matched by neither branch.
		return true;
	}

	/**
	 * Show signout dialog
	 */
	private void showSignOutDialog() {
		androidx.appcompat.app.AlertDialog.Builder alertBuilder = new androidx.appcompat.app.AlertDialog.Builder(StorageActivity.this);
		alertBuilder.setMessage(getResources().getString(R.string.dialog_signout));
		alertBuilder.setPositiveButton(getResources().getString(R.string.dialog_btn_ok_restore), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				/* sign out */
				backupAuth.signOut(StorageActivity.this);
			}
		});
		alertBuilder.setNegativeButton(getResources().getString(R.string.dialog_btn_cancel_restore), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertBuilder.show();
	}

	/**
	 * Setup the custom action bar
	 */
	private void setupToolbar() {
		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle(getResources().getString(R.string.title_backup_bar));
		setSupportActionBar(toolbar);
		// getSupportActionBar is non-null here only because setSupportActionBar was called just
		// above.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_navigate_back_light);

		/* older versions: colored navigation bar and translucent status bar */
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			getWindow().setNavigationBarColor(getResources().getColor(R.color.colorGrey));
			Window window = getWindow();
			WindowManager.LayoutParams winParams = window.getAttributes();
			// OR-ing the flag keeps the window flags already set and adds only the translucent
			// status bar.
			winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			window.setAttributes(winParams);
		}
	}

	/**
	 * Initialize views and required objects
	 */
	private void initViews() {
		TextView emailAddress = this.findViewById(R.id.tv_account_backup);

		totalBackupsText = findViewById(R.id.tv_total_backups);
		backupNowButton = findViewById(R.id.btn_backup_now);
		uploadProgress = findViewById(R.id.progress_bar_upload);
		listProgress = findViewById(R.id.progress_bar_list_backups);
		layoutView = this.findViewById(R.id.layout_activity_backup);

		RecyclerView recyclerView = findViewById(R.id.listbackups);
		recyclerView.setHasFixedSize(false);
		/* divider decoration for recycler view */
		recyclerView.addItemDecoration(new androidx.recyclerview.widget.DividerItemDecoration(StorageActivity.this, androidx.recyclerview.widget.DividerItemDecoration.VERTICAL));
		recyclerView.setLayoutManager(new LinearLayoutManager(this));

		// Created before the adapter so that both refer to this one list.
		backupItems = new ArrayList<>();

		FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();

		// The default Realm's file path is both the upload source and the restore target used by
		// the adapter; the instance is closed in onDestroy.
		realm = Realm.getDefaultInstance();
		storageRef = FirebaseStorage.getInstance().getReference();

		/* init and connect the google API client */
		backupAuth = new GoogleBackupAuth();
		// init must come before start, because start throws while the client has not been built.
		backupAuth.init(StorageActivity.this);
		backupAuth.start();

		/*
		 * If firebase auth user is not null then show user data in the view
		 */
		FirebaseUser user = firebaseAuth.getCurrentUser();
		if (user != null) {
			emailAddress.setText(user.getEmail());
			// For example, uid abc gives callavio_abc/ as the folder; it is set before the adapter
			// is built at 857, which keeps the value it receives.
			userFolder = "callavio_" + user.getUid() + "/";
		} else {
			emailAddress.setText("");
		}

		/* list progress */
		listProgress.setVisibility(View.VISIBLE);

		backupNowButton.setOnClickListener(this);

		// The adapter receives userFolder as it stands now, so a later change to the field would
		// not reach delete or restore paths.
		adapter = new BackupListAdapter(this, backupItems, storageRef, layoutView, realm, totalBackupsText, userFolder);
		recyclerView.setAdapter(adapter);
	}

	/**
	 * Load the list of backups from firebase cloud storage
	 */
	private void loadBackupList() {
		// Without a network, the spinner is hidden and a toast is shown instead of starting a
		// listing request.
		if (!isNetworkAvailable()) {
			listProgress.setVisibility(View.GONE);
			Toast
					.makeText(
							StorageActivity.this,
							getResources().getString(R.string.toast_warning_no_internet_connection), Toast.LENGTH_SHORT).show();
		} else {
			/* list all backups in the user folder */
			storageRef.child(userFolder).listAll()
					.addOnSuccessListener(new OnSuccessListener<ListResult>() {
						@Override
						public void onSuccess(ListResult result) {
							// Clearing first stops a reload after an upload from showing each
							// backup twice.
							if (!backupItems.isEmpty()) {
								backupItems.clear();
							}

							for (StorageReference item : result.getItems()) {
								// getName gives the last path segment, such as
								// pentanotes.realm_1511331936, which the adapter splits on an
								// underscore into a title and a timestamp.
								backupItems.add(new BackupItem(item.getName()));
							}

							/* reverse list */
							Collections.reverse(backupItems);
							/* notify adapter */
							adapter.notifyDataSetChanged();
							listProgress.setVisibility(View.GONE);
							// The count is taken after the refill, so it matches the rows shown.
							totalBackupsText.setText(String.valueOf(backupItems.size()));
						}
					})
					.addOnFailureListener(new OnFailureListener() {
						@Override
						public void onFailure(Exception exception) {
							Toast.makeText(StorageActivity.this,
									getResources().getString(R.string.ref_failed_retrieve_backup_list), Toast.LENGTH_SHORT)
									.show();
						}
					});
		}

	}

	/**
	 * Check internet connection
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// isConnectedOrConnecting also accepts a network that is still connecting, so a request
		// can start before the link is fully up.
		return networkInfo != null && networkInfo.isConnectedOrConnecting();
	}

	/**
	 * Initialize firebase analytics
	 */
	private void initAnalytics() {
		analytics = FirebaseAnalytics.getInstance(this);
		logEvent("view_storage_activity", "ViewStorageActivity");
	}

	private void logEvent(String id, String name) {
		Bundle bundle = new Bundle();
		bundle.putString("btn_id", id);
		analytics.logEvent(name, bundle);
	}

	/**
	 * Show a snack bar
	 *
	 * @param text text message
	 */
	private void showSnackbar(String text) {
		Snackbar snackbar = Snackbar.make(layoutView, text, Snackbar.LENGTH_LONG);

		/* custom snackbar */
		View snackView = snackbar.getView();
		snackView.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
		TextView textView = snackView.findViewById(R.id.snackbar_text);
		textView.setTextColor(Color.WHITE);

		snackbar.show();
	}

	/**
	 * Upload backup realm file to the storage
	 */
	private void uploadBackup() {
		// The progress bar and the disabled button are reset in both the success listener and the
		// failure listener.
		uploadProgress.setVisibility(View.VISIBLE);
		/* disabled the backup now btn */
		backupNowButton.setEnabled(false);

		// Whole seconds, for example 1511331936; the adapter multiplies by 1000 to rebuild the
		// date, so milliseconds would give wrong dates.
		long currentTimestamp = System.currentTimeMillis() / 1000L;

		// The live database file is uploaded as it is, straight from the path Realm reports.
		Uri file = Uri.fromFile(new File(realm.getPath()));
		Log.d("realm path", realm.getPath());

		// Builds, for example, callavio_abc/pentanotes.realm_1511331936. Backups taken within the
		// same second share a name, so the later one overwrites the earlier.
		StorageReference uploadRef = storageRef
				.child(userFolder + "pentanotes.realm" + "_" + currentTimestamp);

		StorageTask uploadTask = uploadRef.putFile(file);

		uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
			@Override
			public void onSuccess(UploadTask.TaskSnapshot value) {
				// Listing again after a successful upload adds the new backup to the list and
				// updates the total.
				loadBackupList();
				uploadProgress.setVisibility(View.GONE);
				backupNowButton.setEnabled(true);
				showSnackbar(getResources().getString(R.string.snack_backup_complete));
			}
		});
		uploadTask.addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				uploadProgress.setVisibility(View.GONE);
				backupNowButton.setEnabled(true);
				showSnackbar(getResources().getString(R.string.snack_backup_failed));
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_backup_now) {
			if (isNetworkAvailable()) {
				uploadBackup();
				// The event is logged only after an upload has actually started, never on the
				// no-network path.
				logEvent("backup_note_btn", "backupNoteNow");
			} else {
				Toast
						.makeText(
								StorageActivity.this,
								getResources().getString(R.string.toast_warning_no_internet_connection), Toast.LENGTH_SHORT)
						.show();
			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_storage_backup);

		// Must run before loadBackupList, which uses storageRef, userFolder, adapter and the
		// progress bar that initViews sets up.
		initViews();

		// Runs after setContentView because it looks up the toolbar in the inflated layout.
		setupToolbar();

		/* load backup list */
		loadBackupList();

		/* initialize analytics */
		initAnalytics();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closing Realm here balances getDefaultInstance in initViews; the adapter's restore path
		// also reads from this instance.
		realm.close();
		backupItems.clear();
		// stop disconnects the client connected in initViews, and it would throw if init had not
		// run.
		backupAuth.stop();
	}
}
