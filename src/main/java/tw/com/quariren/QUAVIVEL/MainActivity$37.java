package tw.com.quariren.QUAVIVEL;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.view.KeyEvent;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.install.InstallState;

import gov.quavivel.util.QDAlarm;

import org.json.JSONException;

import tw.com.quariren.QUAVIVEL.dao.DBHelper;

import unnamed.AppUpdateManagerImpl;
import unnamed.ConfigCache;
import unnamed.ConfigContainer;
import unnamed.ConfigStore;
import unnamed.FirebaseRemoteConfig;
import unnamed.InstallStateDetail;
import unnamed.InstallStateListener;
import unnamed.JsonTextParser;
import unnamed.ContentValuesUtil;
import unnamed.ListenerRegistry;
import unnamed.UpdateManager;

// 內部校版本更新提醒
class MainActivity$37 implements OnCompleteListener<Boolean> {
    final MainActivity mainActivity;
    final FirebaseRemoteConfig firebaseRemoteConfig;

    public MainActivity$37(MainActivity mainActivity, FirebaseRemoteConfig firebaseRemoteConfig){
        this.mainActivity = mainActivity;
        this.firebaseRemoteConfig = firebaseRemoteConfig;
    }
    private void handleInstallState(final UpdateManager updateManager, final InstallState state)
    {
        InstallStateDetail installState = (InstallStateDetail) state ;
        // Status codes 5 and 6 end the flow without further work; 4 also re-arms the query alarms.
        // In each case the listener is removed so it fires only once per update.
        if ( (installState).installStatus == 5 ){
            InstallStateListener listener = MainActivity.getInstallStateListener(mainActivity);
            ((AppUpdateManagerImpl) updateManager).unregisterListener(listener);
        } else if ((installState).installStatus == 6) {
            InstallStateListener listener = MainActivity.getInstallStateListener(mainActivity);
            ((AppUpdateManagerImpl) updateManager).unregisterListener(listener);
        } else if ((installState).installStatus == 4) {
            //更新完成 - 開啟 查詢快訊 提醒查詢任務
            if( MainActivity.getDbHelper(mainActivity) == null ){
                // After an update, the database may not be open yet, so it is opened before the
                // alarms are scheduled from it.
                MainActivity.setDbHelper(mainActivity, DBHelper.getInstance(mainActivity));
            }
            if( MainActivity.getDatabase(mainActivity) == null ){
                MainActivity.setDatabase(mainActivity, MainActivity.getDbHelper(mainActivity).getWritableDatabase());
            }
            QDAlarm.setQDAlarmAll( mainActivity, MainActivity.getDatabase(mainActivity) );
            InstallStateListener listener = MainActivity.getInstallStateListener(mainActivity);
            ((AppUpdateManagerImpl) updateManager).unregisterListener(listener);
        }
    }

    @Override
    public void onComplete(Task<Boolean> task) {
        // This runs only when the fetch task succeeded. On failure, the values the activity
        // already holds are used unchanged for the version comparison below.
        if (task.isSuccessful()) {
            MainActivity.setForceUpdateRequired( mainActivity, firebaseRemoteConfig.getBoolean( "android_force_update_required" ) );

            // 先讀取已啟用的設定，沒有再讀取預設值
            ConfigStore configStore = firebaseRemoteConfig.configStore;
            ConfigCache primaryCache = configStore.primaryCache;
            ConfigContainer primaryContainer = primaryCache.getContainer();
            // The active (primary) container is read first, then the fallback container. A missing
            // container or a key that is absent or not a long yields null, so the next source is
            // tried.
            Long primaryValue;
            if (primaryContainer != null) {
                try {
                    primaryValue = primaryContainer.configs.getLong( "android_force_update_current_version" );
                } catch (JSONException e) {
                    primaryValue = null;
                }
            } else {
                primaryValue = null;
            }
            long currentVersion;
            if (primaryValue != null) {
                // A read is reported only when the value came from the primary container; a
                // fallback read is not reported.
                configStore.notifyValueRead( "android_force_update_current_version", primaryCache.getContainer() );
                currentVersion = primaryValue;
            } else {
                ConfigContainer fallbackContainer = configStore.fallbackCache.getContainer();
                Long fallbackValue;
                if (fallbackContainer != null) {
                    try {
                        fallbackValue = fallbackContainer.configs.getLong( "android_force_update_current_version" );
                    } catch (JSONException e) {
                        fallbackValue = null;
                    }
                } else {
                    fallbackValue = null;
                }
                if (fallbackValue != null) {
                    currentVersion = fallbackValue;
                } else {
                    // Neither container held the key, so the missing value is logged and the
                    // version becomes 0, which can never exceed an installed versionCode.
                    ConfigStore.logMissingValue( "android_force_update_current_version", "Long" );
                    currentVersion = 0L;
                }
            }
            MainActivity.setForceUpdateCurrentVersion( mainActivity, currentVersion );

            firebaseRemoteConfig.getString( "android_force_update_store_url" );
            // An empty remote string falls back to the package name. The update button then treats
            // any value not starting with "http" as a package id for a market link.
            MainActivity.setForceUpdateStoreUrl( mainActivity, firebaseRemoteConfig.getString( "android_force_update_store_url" ).length() > 0 ?
                    firebaseRemoteConfig.getString( "android_force_update_store_url" ) : "tw.com.quariren.QUAVIVEL");
            firebaseRemoteConfig.getString( "android_force_update_dialog_title" );
            MainActivity.setForceUpdateDialogTitle( mainActivity, firebaseRemoteConfig.getString( "android_force_update_dialog_title" ).length() > 0 ?
                    firebaseRemoteConfig.getString( "android_force_update_dialog_title" ) : "系統重大更新");
            firebaseRemoteConfig.getString( "android_force_update_dialog_message" );
            MainActivity.setForceUpdateDialogMessage( mainActivity, firebaseRemoteConfig.getString( "android_force_update_dialog_message" ).length() > 0 ?
                    firebaseRemoteConfig.getString( "android_force_update_dialog_message" ) : "系統發現重大更新，請您務必配合更新。");
            // When the remote check flag is false, the questionnaire reminder is marked done. A
            // true flag leaves the current state untouched rather than resetting it.
            if( !firebaseRemoteConfig.getBoolean( "android_questionnaireAlert_check" ) ){
                MainActivity.setQuestionnaireAlertDone(mainActivity, true);
            }
            firebaseRemoteConfig.getString( "android_questionnaireAlert_url" );
            MainActivity.setQuestionnaireAlertUrl( mainActivity, firebaseRemoteConfig.getString( "android_questionnaireAlert_url" ).length() > 0 ?
                firebaseRemoteConfig.getString( "android_questionnaireAlert_url" ) : "https://m.hospital.example:6443/QUES/q/587/app?u=0");

            // The helper and the database are created lazily because this callback may run before
            // the activity has opened them.
            if( MainActivity.getDbHelper(mainActivity) == null ){
                MainActivity.setDbHelper(mainActivity, DBHelper.getInstance(mainActivity));
            }
            if( MainActivity.getDatabase(mainActivity) == null ){
                MainActivity.setDatabase(mainActivity, MainActivity.getDbHelper(mainActivity).getWritableDatabase());
            }

            // Each remote value is written to the queryprocessParam table as a name/value row.
            // Existence is checked first so each name keeps a single row, updated in place or
            // inserted once.
            String paramName = "firebaseForceUpdate";
            // 先查詢是否有資料
            Cursor cursor = MainActivity.getDatabase(mainActivity).rawQuery(
                    "select paramName, paramValue " +
                            "FROM queryprocessParam " +
                            "WHERE paramName  = ?  ",
                    new String[]{paramName}
            );

            if (cursor.getCount() != 0) {
                ContentValues updateValues = ContentValuesUtil.of(
                    "paramName", paramName );
                // Values are stored as text, so the boolean becomes "true" or "false" and the
                // version becomes its decimal string.
                updateValues.put("paramValue", String.valueOf( MainActivity.isForceUpdateRequired( mainActivity ) ));
                    MainActivity.getDatabase(mainActivity).update(
                        "queryprocessParam",
                        updateValues,
                        " paramName = 'firebaseForceUpdate' ",
                        null
                    );
            } else {
                ContentValues insertValues = ContentValuesUtil.of(
                    "paramName", paramName
                );
                insertValues.put("paramValue", String.valueOf( MainActivity.isForceUpdateRequired( mainActivity ) ));
                MainActivity.getDatabase(mainActivity).insert("queryprocessParam", null, insertValues);
            }
            // The cursor is used only for its count and is closed once the write is done.
            cursor.close();

            //------------------------------------------------------------------------------------------------------------------------
            String paramName0 = "firebaseCurrentVersion";
            // 先查詢是否有資料
            Cursor cursor0 = MainActivity.getDatabase(mainActivity).rawQuery(
                    "select paramName, paramValue " +
                            "FROM queryprocessParam " +
                            "WHERE paramName  = ?  ",
                    new String[]{paramName0}
            );

            if (cursor0.getCount() != 0) {
                ContentValues updateValues0 = ContentValuesUtil.of(
                        "paramName", paramName0 );
                updateValues0.put("paramValue", String.valueOf( MainActivity.getForceUpdateCurrentVersion( mainActivity ) ));
                MainActivity.getDatabase(mainActivity).update(
                        "queryprocessParam",
                        updateValues0,
                        " paramName = 'firebaseCurrentVersion' ",
                        null
                );
            } else {
                ContentValues insertValues0 = ContentValuesUtil.of(
                        "paramName", paramName0 );
                insertValues0.put("paramValue", String.valueOf( MainActivity.getForceUpdateCurrentVersion( mainActivity ) ));
                MainActivity.getDatabase(mainActivity).insert("queryprocessParam", null, insertValues0);
            }
            cursor0.close();

            //------------------------------------------------------------------------------------------------------------------------
            String paramName1 = "firebasePackageName";
            // 先查詢是否有資料
            Cursor cursor1 = MainActivity.getDatabase(mainActivity).rawQuery(
                    "select paramName, paramValue " +
                            "FROM queryprocessParam " +
                            "WHERE paramName  = ?  ",
                    new String[]{paramName1}
            );

            if (cursor1.getCount() != 0) {
                ContentValues updateValues1 = ContentValuesUtil.of(
                        "paramName", paramName1 );
                updateValues1.put("paramValue", String.valueOf( MainActivity.getForceUpdateStoreUrl( mainActivity ) ));
                MainActivity.getDatabase(mainActivity).update(
                        "queryprocessParam",
                        updateValues1,
                        " paramName = 'firebasePackageName' ",
                        null
                );
            } else {
                ContentValues insertValues1 = ContentValuesUtil.of(
                        "paramName", paramName1 );
                insertValues1.put("paramValue", String.valueOf( MainActivity.getForceUpdateStoreUrl( mainActivity ) ));
                MainActivity.getDatabase(mainActivity).insert("queryprocessParam", null, insertValues1);
            }
            cursor1.close();

            //------------------------------------------------------------------------------------------------------------------------
            String paramName2 = "firebaseDialogTitle";
            // 先查詢是否有資料
            Cursor cursor2 = MainActivity.getDatabase(mainActivity).rawQuery(
                    "select paramName, paramValue " +
                            "FROM queryprocessParam " +
                            "WHERE paramName  = ?  ",
                    new String[]{paramName2}
            );

            if (cursor2.getCount() != 0) {
                ContentValues updateValues2 = ContentValuesUtil.of(
                        "paramName", paramName2 );
                updateValues2.put("paramValue", String.valueOf( MainActivity.getForceUpdateDialogTitle( mainActivity ) ));
                MainActivity.getDatabase(mainActivity).update(
                        "queryprocessParam",
                        updateValues2,
                        " paramName = 'firebaseDialogTitle' ",
                        null
                );
            } else {
                ContentValues insertValues2 = ContentValuesUtil.of(
                        "paramName", paramName2 );
                insertValues2.put("paramValue", String.valueOf( MainActivity.getForceUpdateDialogTitle( mainActivity ) ));
                MainActivity.getDatabase(mainActivity).insert("queryprocessParam", null, insertValues2);
            }
            cursor2.close();

            //------------------------------------------------------------------------------------------------------------------------
            String paramName3 = "firebaseDialogMessage";
            // 先查詢是否有資料
            Cursor cursor3 = MainActivity.getDatabase(mainActivity).rawQuery(
                    "select paramName, paramValue " +
                            "FROM queryprocessParam " +
                            "WHERE paramName  = ?  ",
                    new String[]{paramName3}
            );

            if (cursor3.getCount() != 0) {
                ContentValues updateValues3 = ContentValuesUtil.of(
                        "paramName", paramName3 );
                updateValues3.put("paramValue", String.valueOf( MainActivity.getForceUpdateDialogMessage( mainActivity ) ));
                MainActivity.getDatabase(mainActivity).update(
                        "queryprocessParam",
                        updateValues3,
                        " paramName = 'firebaseDialogMessage' ",
                        null
                );
            } else {
                ContentValues insertValues3 = ContentValuesUtil.of(
                        "paramName", paramName3 );
                insertValues3.put("paramValue", String.valueOf( MainActivity.getForceUpdateDialogMessage( mainActivity ) ));
                MainActivity.getDatabase(mainActivity).insert("queryprocessParam", null, insertValues3);
            }
            cursor3.close();
        }

        //版本比對
        try {
            // 如果远程配置的版本号高于当前应用的版本号，则更新应用
            if (MainActivity.isForceUpdateRequired( mainActivity ) && MainActivity.getForceUpdateCurrentVersion( mainActivity )
                    > mainActivity.getPackageManager().getPackageInfo("tw.com.quariren.QUAVIVEL", 0).versionCode) {
                // 更新应用的逻辑

                // 提示框
                AlertDialog.Builder carInfoDialogBuilder = new AlertDialog.Builder( mainActivity )
                        .setTitle( MainActivity.getForceUpdateDialogTitle( mainActivity ) )
                        .setMessage( MainActivity.getForceUpdateDialogMessage( mainActivity ) )
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setOnKeyListener( new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                // Back is handled on ACTION_UP only, so a single press finishes
                                // the activity once rather than on both the down and the up event.
                                if (keyCode == KeyEvent.KEYCODE_BACK
                                        && event.getAction() == KeyEvent.ACTION_UP) {
                                    mainActivity.finish();
                                    dialog.dismiss();
                                }
                                // Returning false leaves the key event unconsumed, so the dialog's
                                // default handling still runs after the activity is finished.
                                return false;//默認返回 false
                            }
                        })
                        .setNegativeButton( "離開", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                mainActivity.finish();
                                dialog.dismiss();
                            }
                        });

                        // The update button is added only when a store value exists; otherwise the
                        // dialog offers only the exit button.
                        if(MainActivity.getForceUpdateStoreUrl( mainActivity ) != null && MainActivity.getForceUpdateStoreUrl( mainActivity ).length() > 0){
                            carInfoDialogBuilder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        // A value starting with "http" is opened as a web link.
                                        // Anything else is treated as a package id for the market
                                        // scheme.
                                        if(MainActivity.getForceUpdateStoreUrl( mainActivity ) != null && MainActivity.getForceUpdateStoreUrl( mainActivity ).startsWith("http")){
                                            mainActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse(MainActivity.getForceUpdateStoreUrl( mainActivity )) ) );
                                        }else {
                                            mainActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("market://details?id=" + MainActivity.getForceUpdateStoreUrl( mainActivity )) ) );//直接去google play
                                        }
                                    } catch (ActivityNotFoundException ex) { //google play 没找到
                                        // When no app handles the market scheme, the same package
                                        // id is opened as a web store page instead.
                                        mainActivity.startActivity(new Intent( Intent.ACTION_VIEW,
                                                Uri.parse("https://play.google.com/store/apps/details?id=" + MainActivity.getForceUpdateStoreUrl( mainActivity )) ) );
                                    }

                                }
                            });
                        }

                Dialog carInfoDialog = carInfoDialogBuilder.create();
                // Touches outside the dialog do not dismiss it, so the user must either update or
                // leave.
                carInfoDialog.setCanceledOnTouchOutside(false);
                carInfoDialog.show();
            } else {
                // If the version check does not demand a forced update, control falls through to
                // the in-app update flow instead of the blocking dialog.
                AppUpdateManagerImpl appUpdateManager = (AppUpdateManagerImpl) JsonTextParser.createUpdateManager(mainActivity);

                appUpdateManager.requestInfo().addOnSuccessListener(updateInfo -> {
                    // Code 2 is the availability this flow acts on, and it also requires an update
                    // intent to launch. Otherwise nothing is registered or started.
                    if (updateInfo.updateAvailability == 2 && (updateInfo.pendingIntent != null ? updateInfo.pendingIntent : null) != null) {

                        // The listener is stored on the activity so that handleInstallState can
                        // later fetch the same instance and unregister it.
                        MainActivity.setInstallStateListener(mainActivity, state -> handleInstallState(appUpdateManager, state));
                        InstallStateListener listener = MainActivity.getInstallStateListener(mainActivity);
                        // Registration locks both the manager and its registry, so adding the
                        // listener and refreshing listening state happen as one step.
                        synchronized (appUpdateManager) {
                            ListenerRegistry registry = appUpdateManager.listenerRegistry;
                            synchronized (registry) {
                                registry.logger.log("registerListener");
                                // A null listener is rejected before it can be added to the
                                // registry.
                                if (listener == null) {
                                    throw new NullPointerException("Registered Play Core listener should not be null.");
                                }
                                registry.listeners.add(listener);
                                registry.updateListening();
                            }
                        }

                        try {
                            Activity activity = mainActivity;
                            if (activity != null && (updateInfo.pendingIntent != null ? updateInfo.pendingIntent : null) != null) {
                                // The intentStarted flag ensures the update intent is launched at
                                // most once for this info object, even if this path runs again.
                                if (!updateInfo.intentStarted) {
                                    updateInfo.intentStarted = true;

                                    IntentSender intentSender = (updateInfo.pendingIntent != null ? updateInfo.pendingIntent : null).getIntentSender();
                                    // Request code 1704 identifies this update flow's result when
                                    // it comes back to the activity.
                                    activity.startIntentSenderForResult(intentSender, 1704, /* fillInIntent= */ null, /* flagsMask= */ 0,
                                            /* flagsValues= */ 0, /* extraFlags= */ 0, /* options= */ null);
                                }
                            }
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
