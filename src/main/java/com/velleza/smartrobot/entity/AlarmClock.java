/*
 * Describes one alarm or, when Type is 1, a scheduled reminder with its own date, and can be sent
 * through a Parcel. The weekday set has three states: null means no day is chosen, an empty set
 * means every day, and a non-empty set lists the chosen days. The select and unselect methods move
 * between these states so that a full week collapses to the empty form and removing the last day
 * yields null. getDaysDescribe turns the same states into display text.
 */
package com.velleza.smartrobot.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.velleza.smartrobot.R;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

/**
 * 闹钟信息
 */
public class AlarmClock implements Parcelable {

	private int Index;
	private int Mode;
	private int H;
	private int S;
	private HashSet<Integer> Weelday;// 关于周的数字 1-7分别表示周一到周日，空集合表示每天
	private boolean vibrate;
	private boolean Voice;
	private String title;
	private String Remork;
	private int Type = 0;// 0.代表闹钟，1.代表提醒日程
	private Date datetime;// 日程提醒时间

	public AlarmClock() {
		super();
	}

	protected AlarmClock(Parcel in) {
		this.Index = in.readInt();
		this.Mode = in.readInt();
		this.H = in.readInt();
		this.S = in.readInt();
		this.Weelday = (HashSet<Integer>) in.readSerializable();
		this.vibrate = in.readByte() != 0;
		this.Voice = in.readByte() != 0;
		this.title = in.readString();
		this.Remork = in.readString();
		this.Type = in.readInt();
		long tmpDatetime = in.readLong();
		// writeToParcel stores Long.MIN_VALUE when datetime is null, so that value is read back as
		// null rather than as a date.
		this.datetime = tmpDatetime == Long.MIN_VALUE ? null : new Date(tmpDatetime);
	}

	public boolean isReminder() {
		return this.Type == 1;
	}

	/**
	 * Null answers false for every day, and an empty set answers true for every day, matching the
	 * every-day meaning of the empty form.
	 */
	public boolean isWeekdaySelected(int weekday) {
		if (this.Weelday == null) {
			return false;
		}
		if (this.Weelday.size() == 0) {
			return true;
		}
		for (int sw : this.Weelday) {
			if (sw == weekday) {
				return true;
			}
		}
		return false;
	}

	public void setWeekdaySelected(int weekday) {
		// From null, the set is created holding just this day, and the following add is then a
		// no-op.
		if (this.Weelday == null) {
			this.Weelday = new HashSet<>(7);
			this.Weelday.add(weekday);
		}
		// An empty set already means every day, so selecting a day changes nothing. Otherwise the
		// day is added, and once the set has size 7 and holds all of 1 to 7 it is cleared to the
		// every-day form. For example, {1..6} plus 7 becomes empty.
		if (this.Weelday.size() > 0) {
			this.Weelday.add(weekday);
			if (this.Weelday.size() == 7) {
				if (this.Weelday
						.containsAll(Arrays.asList(new Integer[] { 1, 2, 3, 4, 5, 6, 7 }))) {
					this.Weelday.clear();
				}
			}
		}
	}

	public void setWeekdayUnSelected(int weekday) {
		if (this.Weelday == null) {
			return;
		}
		// From the every-day form the set is filled with every other day; unselecting 3 gives
		// {1,2,4,5,6,7}.
		if (this.Weelday.size() == 0) {
			for (int i = 1; i < weekday; i++) {
				this.Weelday.add(i);
			}
			for (int i = weekday + 1; i < 8; i++) {
				this.Weelday.add(i);
			}
		} else {
			this.Weelday.remove(weekday);
			// An empty set would read as every day, so a set emptied by removal becomes null,
			// meaning no day.
			if (Weelday.isEmpty()) {
				this.Weelday = null;
			}
		}
	}

	/**
	 * 获取列表中具体的显示
	 */
	public String getDaysDescribe(Context context) {
		if (Weelday == null) {
			return "";
		}
		String strWeekdays = context.getString(R.string.weekdays);
		String strWeekend = context.getString(R.string.weekend);
		String strEveryday = context.getString(R.string.everyday);
		if (this.Weelday.size() == 2) {
			if (this.Weelday.containsAll(Arrays.asList(new Integer[] { 6, 7 }))) {
				return strWeekend;
			}
		}
		if (this.Weelday.size() == 5) {
			if (this.Weelday
					.containsAll(Arrays.asList(new Integer[] { 1, 2, 3, 4, 5 }))) {
				return strWeekdays;
			}
		}
		// The weekend and weekday sets are tested first. The every-day text covers both the empty
		// form and a full seven-day set that was assigned directly without collapsing.
		if (this.Weelday.size() == 0
				|| (this.Weelday.size() == 7 && this.Weelday
				.containsAll(Arrays.asList(new Integer[] { 1, 2, 3, 4, 5,
						6, 7 })))) {
			return strEveryday;
		}
		String[] strings = context.getResources().getStringArray(
				R.array.week_array);
		StringBuilder builder = new StringBuilder();
		// Day i+1 maps to week_array entry i, and each name is followed by a space, so {1,3}
		// yields entries 0 and 2 with a trailing space.
		for (int i = 0; i < strings.length; i++) {
			if (this.Weelday.contains(i + 1)) {
				builder.append(strings[i]).append(" ");
			}
		}
		return builder.toString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.Index);
		dest.writeInt(this.Mode);
		dest.writeInt(this.H);
		dest.writeInt(this.S);
		dest.writeSerializable(this.Weelday);
		dest.writeByte((byte) (this.vibrate ? 1 : 0));
		dest.writeByte((byte) (this.Voice ? 1 : 0));
		dest.writeString(this.title);
		dest.writeString(this.Remork);
		dest.writeInt(this.Type);
		dest.writeLong(this.datetime != null ? this.datetime.getTime() : Long.MIN_VALUE);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getIndex() {
		return Index;
	}

	public void setIndex(int index) {
		Index = index;
	}

	public int getMode() {
		return Mode;
	}

	public void setMode(int mode) {
		Mode = mode;
	}

	public int getH() {
		return H;
	}

	public void setH(int h) {
		this.H = h;
	}

	public int getS() {
		return S;
	}

	public void setS(int s) {
		this.S = s;
	}

	public HashSet<Integer> getWeelday() {
		return Weelday;
	}

	public void setWeelday(HashSet<Integer> weelday) {
		Weelday = weelday;
	}

	public boolean isVibrate() {
		return vibrate;
	}

	public void setVibrate(boolean vibrate) {
		this.vibrate = vibrate;
	}

	public boolean isVoice() {
		return Voice;
	}

	public void setVoice(boolean voice) {
		Voice = voice;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRemork() {
		return Remork;
	}

	public void setRemork(String remork) {
		Remork = remork;
	}

	public Date getDatetime() {
		return datetime;
	}

	public void setDatetime(Date datetime) {
		this.datetime = datetime;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public static final Creator<AlarmClock> CREATOR = new Creator<AlarmClock>() {

		@Override
		public AlarmClock createFromParcel(Parcel in) {
			return readFromParcel(in);
		}

		@Override
		public AlarmClock[] newArray(int size) {
			return newArrayOfSize(size);
		}

		public AlarmClock readFromParcel(Parcel in) {
			return new AlarmClock(in);
		}

		public AlarmClock[] newArrayOfSize(int size) {
			return new AlarmClock[size];
		}
	};
}
