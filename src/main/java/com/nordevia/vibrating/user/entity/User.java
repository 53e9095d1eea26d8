/*
 * Holds an account and its profile, built empty, from a uid and name, or from a server UserInfo,
 * and turned back into a UserInfo builder to send. MsgStore keeps it in its users table, and as a
 * Parcelable it is written as uid, name, nickName, pwd, then six ints in one array, which CREATOR
 * reads back in the same order.
 */
package com.nordevia.vibrating.user.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.nordevia.vibrating.user.entity.UserRel.UserInfo;

/**
 * An account and its profile: sex, age, area, job and icon are indexes into the profile arrays.
 */
public class User implements Parcelable {
	private int uid;
	/**
	 * Strings default to empty, so a User built with no arguments has non-null strings.
	 */
	private String name = "";
	private String nickName = "";
	private String pwd = "";
	private int isGuest;
	private int sex;
	private int age;
	private int area;
	private int job;
	private int icon;

	public User() {
	}

	public User(int uid, String name) {
		this.uid = uid;
		this.name = name;
	}

	public User(UserInfo info) {
		// uid and name go through the two-argument constructor; every other field, the password
		// included, is copied from info.
		this(info.getUid(), info.getUname());
		nickName = info.getNickName();
		pwd = info.getPasswd();
		isGuest = info.getIsGuest();
		sex = info.getSex();
		age = info.getAge();
		area = info.getArea();
		job = info.getJob();
		icon = info.getIcon();
	}

	/** The profile as the server takes it. */
	public UserInfo.Builder toUserInfo() {
		// pwd is the one field left out of the builder; callers can set further fields on the
		// returned builder before building it.
		return UserInfo.newBuilder().setUid(uid).setUname(name).setNickName(nickName).setIsGuest(isGuest)
				.setSex(sex).setAge(age).setArea(area).setJob(job).setIcon(icon);
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public int getIsGuest() {
		return isGuest;
	}

	public void setIsGuest(int isGuest) {
		this.isGuest = isGuest;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getArea() {
		return area;
	}

	public void setArea(int area) {
		this.area = area;
	}

	public int getJob() {
		return job;
	}

	public void setJob(int job) {
		this.job = job;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(uid);
		out.writeString(name);
		out.writeString(nickName);
		out.writeString(pwd);
		// The ints go last as one array: isGuest, sex, age, area, job and icon, read back by index
		// 0 to 5.
		out.writeIntArray(new int[] { isGuest, sex, age, area, job, icon });
	}

	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
		public User createFromParcel(Parcel in) {
			// uid and then name are read inside the constructor call, which keeps the write order.
			User u = new User(in.readInt(), in.readString());
			u.nickName = in.readString();
			u.pwd = in.readString();
			int[] v = in.createIntArray();
			u.isGuest = v[0];
			u.sex = v[1];
			u.age = v[2];
			u.area = v[3];
			u.job = v[4];
			u.icon = v[5];
			return u;
		}

		public User[] newArray(int size) {
			return new User[size];
		}
	};
}
