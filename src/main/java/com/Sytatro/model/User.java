/*
 * Parcelable user record with password fields, score and grade data, profile fields, token, ids,
 * balance and avatar. Everything is stored as a string, so numeric values arrive unparsed and must
 * be converted by callers.
 */
package com.Sytatro.model;

import android.os.Parcelable;

public class User extends BaseModle {
	public String passwd;
	public String checkpwd;
	public String oldpwd;
	public String score;// 积分
	public String level;// 会员等级
	public String next_grade;// 还差多少分成为下一级
	public String sex;// 性别
	public String push;// 是否允许推送
	public String nickname;// 昵称
	public String mobile;// 手机号，谨慎传输
	public String token;
	public String flag;
	public String grade;
	public String user_id;
	public String open_id;
	public String vfcode;// 验证时的验证码
	public String uid;// 用户ID
	public String bind_mobile;
	public String balance;
	public String avatar;
	public static final Parcelable.Creator<Object> CREATOR = initCREATOR(User.class);

}
