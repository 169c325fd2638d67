/*
 * Describes a content category with a count, icon URL, name, id, parent id, an age range and its
 * nested education resources, and carries it through Android Parcels. A static table maps selected
 * local category ids to drawable resources. The age range may arrive only as a text scope such as
 * "3-6", and initAgeScope derives age_from and age_to from it through parserAgeScope when both are
 * still 0. The Parcel constructor must read fields in the exact order writeToParcel writes them,
 * which differs from the declaration order.
 */
package com.velleza.smartrobot.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.velleza.smartrobot.R;

import java.util.HashMap;
import java.util.List;

public class Classification implements Parcelable {
    /**
     * Keys are Long, so lookups must pass a long category id; an Integer key with the same digits
     * is a different boxed type and finds nothing.
     */
    public static final HashMap<Long, Integer> CustomCatIconStore = new HashMap<>();

    static {
        //Local Category ID(Database ID) Local Category Icon
        CustomCatIconStore.put(6707L, R.drawable.song);
        CustomCatIconStore.put(6708L, R.drawable.story2);
        CustomCatIconStore.put(6948L, R.drawable.music2);
        CustomCatIconStore.put(7156L, R.drawable.english2);
        CustomCatIconStore.put(7716L, R.drawable.sinology);
        CustomCatIconStore.put(8458L, R.drawable.text);
        CustomCatIconStore.put(12724L, R.drawable.radio_play);
        CustomCatIconStore.put(16815L, R.drawable.coupe);
        CustomCatIconStore.put(17164L, R.drawable.masterwork);
        CustomCatIconStore.put(17174L, R.drawable.baby_xiu);
        CustomCatIconStore.put(17176L, R.drawable.antenatal_training);
        CustomCatIconStore.put(17466L, R.drawable.picture_book);
        CustomCatIconStore.put(19205L, R.drawable.history);
    }

    public int cat_count;//课程资源数量
    public String cat_icon_url;
    public String cat_name;//分类名称
    public long cat_id;//分类 ID
    public int age_from;//开始年龄
    public int age_to;//结束年龄
    public int cat_parent;//父分类Id
    public String cat_group_age_scope;//适用年龄段
    public List<EduResource> eduResourceList;//课程资源列表

    public Classification() {
        super();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.cat_count);
        dest.writeString(this.cat_icon_url);
        dest.writeString(this.cat_name);
        dest.writeLong(this.cat_id);
        // The resource list sits between cat_id and the age scope here, and the Parcel constructor
        // reads it at the same position, rebuilding it through EduResource's CREATOR.
        dest.writeTypedList(this.eduResourceList);
        dest.writeString(this.cat_group_age_scope);
        dest.writeInt(this.age_from);
        dest.writeInt(this.age_to);
        dest.writeInt(this.cat_parent);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Classification initAgeScope() {
        // Runs only when both bounds are 0 and a scope string exists, so explicit ranges are kept,
        // while a real 0 to 0 range is recomputed from the scope. Returns this for chaining.
        if (age_from == 0 && age_to == 0 && !TextUtils.isEmpty(cat_group_age_scope)) {
            int ages[] = parserAgeScope(cat_group_age_scope);
            age_from = ages[0];
            age_to = ages[1];
        }
        return this;
    }

    /**
     * Leaves age_from and age_to at 0, the state in which initAgeScope fills them from the scope.
     */
    public Classification(long cat_id, String cat_name, int cat_parent, String cat_group_age_scope, int cat_count, String cat_icon_url) {
        super();
        this.cat_id = cat_id;
        this.cat_name = cat_name;
        this.cat_parent = cat_parent;
        this.cat_group_age_scope = cat_group_age_scope;
        this.cat_count = cat_count;
        this.cat_icon_url = cat_icon_url;
    }

    protected Classification(Parcel in) {
        this.cat_count = in.readInt();
        this.cat_icon_url = in.readString();
        this.cat_name = in.readString();
        this.cat_id = in.readLong();
        this.eduResourceList = in.createTypedArrayList(EduResource.CREATOR);
        this.cat_group_age_scope = in.readString();
        this.age_from = in.readInt();
        this.age_to = in.readInt();
        this.cat_parent = in.readInt();
    }

    public Classification(int cat_count, String cat_icon_url, String cat_name,
                          long cat_id, int age_from, int age_to, int cat_parent) {
        super();
        this.cat_count = cat_count;
        this.cat_icon_url = cat_icon_url;
        this.cat_name = cat_name;
        this.cat_id = cat_id;
        this.age_from = age_from;
        this.age_to = age_to;
        this.cat_parent = cat_parent;
    }

    public Classification(long cat_id, String cat_name) {
        super();
        this.cat_id = cat_id;
        this.cat_name = cat_name;
    }

    /**
     * 解析分类的年龄段，如 "3+"、"3-6"、"-9-3"、"-9"
     */
    public static int[] parserAgeScope(String scope) {
        // Returns {from, to}, and any part not matched stays 0. "3+" gives {3, 0} and "3-6" gives
        // {3, 6}. "-9-3" drops the leading sign, splits "9-3" and negates the first part, giving
        // {-9, 3}, and "-9" gives {-9, 0}. The last pattern accepts a single digit only, so "-12"
        // matches nothing and gives {0, 0}. A null scope throws on matches, and digits beyond int
        // range make Integer.valueOf throw NumberFormatException.
        int[] ages = new int[2];
        if (scope.matches("[\\d]+\\+")) {
            ages[0] = Integer.valueOf(scope.substring(0, scope.length() - 1));
        } else if (scope.matches("-?[\\d]+-[\\d]+")) {
            String rs = scope;
            // Comparing the boxed Character with a char unboxes it, so this is a value comparison.
            boolean isNegative = (Character.valueOf('-') == rs.charAt(0));
            if (isNegative)
                rs = rs.substring(1);
            String ages_scope[] = rs.split("-");
            ages[0] = Integer.valueOf(ages_scope[0]);
            if (isNegative)
                ages[0] = -ages[0];
            ages[1] = Integer.valueOf(ages_scope[1]);
        } else if (scope.matches("-[\\d]")) {
            ages[0] = -Integer.valueOf(scope.substring(1));
        }
        return ages;
    }

    public int getCat_count() {
        return cat_count;
    }

    public void setCat_count(int cat_count) {
        this.cat_count = cat_count;
    }

    public String getCat_icon_url() {
        return cat_icon_url;
    }

    public void setCat_icon_url(String cat_icon_url) {
        this.cat_icon_url = cat_icon_url;
    }

    public String getCat_name() {
        return cat_name;
    }

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
    }

    public long getCat_id() {
        return cat_id;
    }

    public void setCat_id(long cat_id) {
        this.cat_id = cat_id;
    }

    /**
     * 年龄为负数时表示月数
     */
    public int getAge_from() {
        return age_from;
    }

    public void setAge_from(int age_from) {
        this.age_from = age_from;
    }

    public int getAge_to() {
        return age_to;
    }

    public void setAge_to(int age_to) {
        this.age_to = age_to;
    }

    public int getCat_parent() {
        return cat_parent;
    }

    public void setCat_parent(int cat_parent) {
        this.cat_parent = cat_parent;
    }

    /**
     * Android uses this field to rebuild categories from a Parcel; both methods forward to helpers
     * that call the protected constructor or allocate the array.
     */
    public static final Parcelable.Creator<Classification> CREATOR = new Parcelable.Creator<Classification>() {
        @Override
        public Classification createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public Classification[] newArray(int size) {
            return newArrayOfSize(size);
        }

        public Classification readFromParcel(Parcel in) {
            return new Classification(in);
        }

        public Classification[] newArrayOfSize(int size) {
            return new Classification[size];
        }
    };

    /**
     * Returns the stored list itself, so changes made by the caller show in this object.
     */
    public List<EduResource> getEduResourceList() {
        return eduResourceList;
    }
}
