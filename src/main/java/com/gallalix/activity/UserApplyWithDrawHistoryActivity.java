package com.gallalix.activity;

/**
 * 提现记录（GetCrashActivity 的入口）：与 WithdrawRecordActivity 是同一个页面
 * （money/getUserApplyWithDrawHistory），这里沿用它
 */
public class UserApplyWithDrawHistoryActivity extends WithdrawRecordActivity {
}
