/*
 * Picks which installed app hosts the shared push service by asking the PackageManager for every
 * receiver of INVOKE_PUSH_SERVICE, stopped apps included. The package named by lastAppPackage is
 * skipped, the earliest first install wins, and a tie goes to the lexicographically smaller name.
 * With no receivers at all, the caller's own package is returned.
 */
package com.zallarix.pushservice.sdk.shared;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

import org.slf4j.Logger;

public class ServiceAppSelector {
    private static Logger mLogger = LogProxy.getLogger(ServiceAppSelector.class);

    public static String select(Context context, String lastAppPackage) {
        Intent intent = new Intent(IntentActions.INVOKE_PUSH_SERVICE);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        PackageManager pm = context.getPackageManager();
        String current = null;
        List<ResolveInfo> list = pm.queryBroadcastReceivers(intent, 0);
        if (list.size() < 1) {
            mLogger.error("Basic push components are missing. Have you declared them in AndroidManifest.xml?");
            current = context.getPackageName();
        } else {
            long earliestInstallTime = -1;
            for (int j = 0; j < list.size(); j++) {
                try {

                    if(list.get(j).activityInfo.packageName.equals(lastAppPackage)){
                        continue;
                    }

                    // The first usable receiver becomes the starting candidate with its install
                    // time, and each later one is compared against it.
                    if (current == null) {
                        current = list.get(j).activityInfo.packageName;
                        earliestInstallTime = pm.getPackageInfo(current, 0).firstInstallTime;
                        continue;
                    } else {
                        String packageName = list.get(j).activityInfo.packageName;
                        PackageInfo packageInfo = pm.getPackageInfo(packageName, j);
                        long installTime = packageInfo.firstInstallTime;
                        //如果存在多个app均安装有此SDK,那么我们首先按照安装时间从早到晚排序
                        if (installTime < earliestInstallTime) {
                            earliestInstallTime = installTime;
                            // Example: candidates installed at 200 and 150 give the one at 150;
                            // two installed at 150 and named com.b and com.a give com.a.
                            current = packageName;
                        } else if (installTime == earliestInstallTime) {
                            //如果多个app在同一时间被安装,那么我们使用字典顺序排序
                            if (packageName.compareTo(current) < 0) {
                                current = packageName;
                            }
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // A package that cannot be read is logged and left out, and the loop goes on
                    // with the next receiver.
                    mLogger.warn("Package find but failed to read data.", e);
                } catch (Exception e) {
                    mLogger.warn("Package find but failed to read data.", e);
                }
            }

            mLogger.info(current);
        }
        // This is null only when every receiver is lastAppPackage or fails before it can be taken
        // as a candidate.
        return current;
    }
}
