/*
 * Wraps one directory path string as a Parcelable. writeToParcel writes only the path, the Parcel
 * constructor reads it back, and CREATOR rebuilds instances and arrays from a Parcel.
 */
package ly.img.android.pesdk.backend.model.constant;

import android.os.Parcel;
import android.os.Parcelable;

public class Directory$EnvironmentDir implements Parcelable
  {
    public final String path;

    public static final Creator<Directory$EnvironmentDir> CREATOR = new Creator<Directory$EnvironmentDir>()
    {
      @Override
      public Directory$EnvironmentDir createFromParcel(Parcel source)
      {
        return new Directory$EnvironmentDir(source);
      }

      @Override
      public Directory$EnvironmentDir[] newArray(int size)
      {
        return new Directory$EnvironmentDir[size];
      }
    };


    /**
     * This must read in the order writeToParcel writes; here that is the single path string.
     */
    protected Directory$EnvironmentDir(Parcel in)
    {
      this.path = in.readString();
    }

    protected Directory$EnvironmentDir(String path)
    {
      this.path = path;
    }

    @Override
    public int describeContents()
    {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
      dest.writeString(this.path);
    }
  }
