package ly.img.android.pesdk.backend.model.constant;

public class Directory$EnvironmentDirApi19 extends Directory$EnvironmentDir
  {
    protected Directory$EnvironmentDirApi19()
    {
      // Passes a null Parcel to the super constructor, which calls readString on it.
      super(null);
    }
  }
