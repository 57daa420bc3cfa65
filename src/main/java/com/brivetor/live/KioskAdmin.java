package com.brivetor.live;

import android.app.admin.DeviceAdminReceiver;

// 设备管理组件：应用为 Device Owner 时用于家电模式（锁定任务、禁用状态栏）
public final class KioskAdmin extends DeviceAdminReceiver {
}
