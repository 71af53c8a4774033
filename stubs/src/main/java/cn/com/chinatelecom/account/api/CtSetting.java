// Stand-in for the China Telecom one-key login SDK: request settings (defaults only).
package cn.com.chinatelecom.account.api;

public class CtSetting {
}
