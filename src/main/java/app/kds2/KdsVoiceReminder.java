/*
 * Turns a kitchen event for a table into a spoken announcement and records the outcome of each
 * attempt. remind checks the type and the settings switches, looks up the table's display name,
 * picks the localized action phrase for the type, then speaks the table name and action through
 * SpeechPlayer on the main thread. Each path through remind ends in a report carrying a status
 * such as MASTER_SWITCH_OFF, TABLE_NOT_FOUND or PLAY_REQUESTED, keyed by a request id, and
 * reportWithMessage lets callers record a status without speaking.
 */
package app.kds2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.kds.KdsRuntimeState;
import app.kds.KdsSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;
import cn.valririo.www.vo.SdkRestaurantTable;

import java.util.List;

import logging.Logger;

import config.CategoryConfig;

import kitchen.RestaurantTableDao;

import report.ProcessReport;

import table.TableUtil;

public class KdsVoiceReminder {

    /**
     * Bound to the main looper so announcements requested from worker threads are started from the
     * UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Uses the reminder id when positive; otherwise builds one from table, type and clock, e.g.
     * table 12 and WAKE_UP at time t give voice-12-WAKE_UP-t, so two calls in the same millisecond
     * get the same id.
     */
    private static String buildRequestId(long reminderId, long firstTableUid, VoiceReminderType type) {
        if (reminderId > 0) {
            return String.valueOf(reminderId);
        }
        return "voice-" + firstTableUid + "-" + type + "-" + System.currentTimeMillis();
    }

    /**
     * Returns null for any unmatched type, which remind reports as ACTION_TEXT_EMPTY; a null type
     * never reaches here because validateReminder rejects it first.
     */
    private static String getActionText(Context context, VoiceReminderType type) {
        switch (type) {
            case NEW_ORDER:
                return context.getString(R.string.kds_voice_reminder_action_new_order);
            case WAKE_UP:
                return context.getString(R.string.kds_voice_reminder_action_wake_up);
            case TRANSFER:
                return context.getString(R.string.kds_voice_reminder_action_transfer);
            case REFUND:
                return context.getString(R.string.kds_voice_reminder_action_refund);
            case QUICK:
                return context.getString(R.string.kds_voice_reminder_action_quick);
            case CHANGE_TABLE:
                return context.getString(R.string.kds_voice_reminder_action_change_table);
            default:
                return null;
        }
    }

    /**
     * Returns the first reason to skip, or null to go on; the null check comes first because
     * isTypeEnabled switches on the type and would throw on null.
     */
    private static String validateReminder(VoiceReminderType type) {
        if (type == null) {
            return "INVALID_TYPE";
        }
        if (!KdsSettings.isKdsVoiceReminderEnabled()) {
            return "MASTER_SWITCH_OFF";
        }
        // Skips only when neither the host-client flag nor the category support check allows KDS.
        if (!KdsRuntimeState.openHostClient && !CategoryConfig.isKdsSupported()) {
            return "KDS_NOT_SUPPORTED";
        }
        if (!isTypeEnabled(type)) {
            return "TYPE_SWITCH_OFF";
        }
        return null;
    }

    private static boolean isTypeEnabled(VoiceReminderType type) {
        switch (type) {
            case NEW_ORDER:
                return KdsSettings.isKdsVoiceReminderNewOrderEnabled();
            case WAKE_UP:
                return KdsSettings.isKdsVoiceReminderWakeUpEnabled();
            case TRANSFER:
                return KdsSettings.isKdsVoiceReminderTransferEnabled();
            case REFUND:
                return KdsSettings.isKdsVoiceReminderRefundEnabled();
            case QUICK:
                return KdsSettings.isKdsVoiceReminderQuickEnabled();
            case CHANGE_TABLE:
                return KdsSettings.isKdsVoiceReminderChangeTableEnabled();
            default:
                return false;
        }
    }

    private static void speakOnMainThread(final String text) {
        // Runs directly when already on the main thread; otherwise the call is queued on
        // mainHandler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            SpeechPlayer.speakAnnouncement(text);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    SpeechPlayer.speakAnnouncement(text);
                }
            });
        }
    }

    public static void remind(long firstTableUid, VoiceReminderType type, String uid, long reminderId, int voiceVersion, Boolean voiceDuplicate) {
        // The id is built before the try so that the ERROR report also carries it; with reminderId
        // 0 each call gets a fresh time-based id.
        String syncId = buildRequestId(reminderId, firstTableUid, type);
        try {
            String skipReason = validateReminder(type);
            if (skipReason != null) {
                report(syncId, uid, firstTableUid, type, skipReason, voiceVersion, voiceDuplicate);
                return;
            }

            String tableName = findTableName(firstTableUid);
            if (isBlank(tableName)) {
                report(syncId, uid, firstTableUid, type, "TABLE_NOT_FOUND", voiceVersion, voiceDuplicate);
                return;
            }

            String actionText = getActionText(ManagerApp.getInstance(), type);
            if (isBlank(actionText)) {
                report(syncId, uid, firstTableUid, type, "ACTION_TEXT_EMPTY", voiceVersion, voiceDuplicate);
                return;
            }

            // Both parts are trimmed and joined with a full-width comma, e.g. table name A3 gives
            // "A3，" followed by the action phrase.
            speakOnMainThread(tableName.trim() + "\uff0c" + actionText.trim());
            // PLAY_REQUESTED only means the text was handed to the player; synthesis and playback
            // happen later and report nothing here.
            report(syncId, uid, firstTableUid, type, "PLAY_REQUESTED", voiceVersion, voiceDuplicate);
        } catch (Throwable e) {
            report(syncId, uid, firstTableUid, type, "ERROR", voiceVersion, voiceDuplicate);
            Logger.getInstance().log("KDS voice reminder failed: " + e.getMessage());
        }
    }

    private static void report(String syncId, String uid, long firstTableUid, VoiceReminderType type, String status, int voiceVersion, Boolean voiceDuplicate) {
        // A null type is passed on as null rather than as a name.
        ProcessReport.reportVoiceReminder(syncId, uid, firstTableUid, type == null ? null : type.name(), status, voiceVersion, voiceDuplicate);
    }

    private static String findTableName(long firstTableUid) {
        // Non-positive uids count as no table and skip the query.
        if (firstTableUid <= 0) {
            return null;
        }
        List<SdkRestaurantTable> tables = RestaurantTableDao.getInstance()
                .query("uid=?", new String[]{String.valueOf(firstTableUid)});
        // Only the first matching row is used for the name.
        if (tables == null || tables.isEmpty() || tables.get(0) == null) {
            return null;
        }
        return TableUtil.getTableName(tables.get(0));
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    /**
     * Reports the caller's status with the same id rules as remind, without checking settings or
     * speaking.
     */
    public static void reportWithMessage(long firstTableUid, VoiceReminderType type, String uid, long reminderId, int voiceVersion, Boolean voiceDuplicate, String status) {
        String syncId = buildRequestId(reminderId, firstTableUid, type);
        report(syncId, uid, firstTableUid, type, status, voiceVersion, voiceDuplicate);
    }
}
