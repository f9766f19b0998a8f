/*
 * Handles notification-click broadcasts whose action is "com.nortera.www" on a new background
 * thread. It reads the contentid and modelid extras, which default to 0. If the app is not
 * running, it saves the ids as NotificationData and starts the launch intent. If one of the app's
 * activities tops the first running task, a nonzero model id is marked read and passed to
 * ActionLogger. If another package is on top, it looks for a task topped by the app. If one is
 * found, it either logs the action or brings that activity back to front. If none is found, it
 * saves the data and launches the app.
 */
package com.nortera.www.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.nortera.www.entity.NotificationData;
import com.nortera.www.db.CommentCacheDb;
import com.nortera.www.util.ActionLogger;
import com.nortera.www.util.AppUtil;

import java.util.List;

/**
 * 通知栏消息广播接受者 处理点击事件
 */

public class NotificationReceiver extends BroadcastReceiver {



    /**
     * Returns right after starting the thread; every lookup, database write and startActivity call
     * runs off the main thread and uses the final context and intent.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {

        /**
         * 要处理的事件：
         *     一、 应用未启动
         *       1.没有消息数据，直接启动
         *     二、 应用已启动
         *       1.没有消息数据,判断是否运行在前台
         *              1）不是运行在前台,直接启动
         *              2）运行在前台,再判断是存存活的列表或者详情
         *                      a） 存活列表或者详情，直接走开度响应
         *                      b） 其他状态对照一(1)
         *        2.有消息数据,直接启动详情
         */
        new Thread() {
            @Override
            public void run() {

                // A missing extra reads as 0, and the branches below treat 0 as no content or no
                // model.
                int contentId = intent.getIntExtra("contentid", 0);
                int modelId = intent.getIntExtra("modelid", 0);

                // Any other action does nothing.
                if(intent.getAction().equals("com.nortera.www")) {
                    boolean isRunning = AppUtil.isAppRunning(context);
                    if(isRunning) {
                        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                        // Asks for at most 20 tasks, most recent first, so index 0 is the task on
                        // top.
                        List<ActivityManager.RunningTaskInfo> runningTaskInfos = mActivityManager.getRunningTasks(20);

                        if(!"com.nortera.www".equals(runningTaskInfos.get(0).topActivity.getPackageName())) {
                            boolean isStartTop = false;
                            String topActivityName = "";
                            // Stops at the first, most recent task topped by one of the app's
                            // activities and remembers that activity's class name.
                            for(int i=0;i<runningTaskInfos.size();i++) {
                                if("com.nortera.www".equals(runningTaskInfos.get(i).topActivity.getPackageName())) {
                                    topActivityName = runningTaskInfos.get(i).topActivity.getClassName();
                                    isStartTop = true;
                                    break;
                                }

                            }

                            if(isStartTop) {//应用的任务仍在任务列表中
                                // With a model id, the content is marked read with type 1, and the
                                // received intent is given reorder-to-front and new-task flags
                                // before going to ActionLogger.logAction with the model id;
                                // nothing is started here.
                                if(modelId!=0) {
                                    CommentCacheDb.markNotificationRead(context,1,contentId);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT|Intent.FLAG_ACTIVITY_NEW_TASK);
                                    ActionLogger.logAction(context,intent,modelId);
                                } else {
                                    try {
                                        // Turns the received broadcast intent into a launcher
                                        // intent for the remembered activity class so that it is
                                        // brought to front. If the class cannot be loaded, the
                                        // exception is printed and nothing starts.
                                        intent.setAction(Intent.ACTION_MAIN);
                                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                        intent.setComponent(new ComponentName(context, Class.forName(topActivityName)));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                                                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT|Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                    } catch (ClassNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {//应用处于活跃状态，但是没有在前台显示，那么就意味着所有activity的状态都是暂停才会走到这一步，否则都是错的
                                // FLAG_ACTIVITY_NEW_TASK is required because startActivity is
                                // called from a receiver context rather than an activity.
                                Intent mIntent = context.getPackageManager().getLaunchIntentForPackage("com.nortera.www");
                                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // The flag is true only when both ids are nonzero; for example,
                                // contentId 12 with modelId 0 is saved with false. The data is
                                // saved before the launch.
                                if(contentId!=0&&modelId!=0) {
                                    AppUtil.saveNotificationData(context,new NotificationData(contentId,modelId,true));
                                }else {
                                    AppUtil.saveNotificationData(context,new NotificationData(contentId,modelId,false));
                                }
                                context.startActivity(mIntent);
                            }
                        } else {//运行在前台
                            // In the foreground, a zero model id leads to no action at all.
                            if(modelId!=0) {
                                CommentCacheDb.markNotificationRead(context,1,contentId);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                ActionLogger.logAction(context,intent,modelId);
                            }
                        }

                    } else {
                        // Not running: same save-then-launch sequence as the background branch
                        // above.
                        Intent mIntent = context.getPackageManager().getLaunchIntentForPackage("com.nortera.www");
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if(contentId!=0&&modelId!=0) {
                            AppUtil.saveNotificationData(context,new NotificationData(contentId,modelId,true));
                        }else {
                            AppUtil.saveNotificationData(context,new NotificationData(contentId,modelId,false));
                        }
                        context.startActivity(mIntent);
                    }

                }

            }
        }.start();



    }


}
