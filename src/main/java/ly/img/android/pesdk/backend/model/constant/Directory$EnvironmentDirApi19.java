package ly.img.android.pesdk.backend.model.constant;

public class Directory$EnvironmentDirApi19 extends Directory$EnvironmentDir
  {
    protected Directory$EnvironmentDirApi19()
    {
      // The public documents directory, which came with API 19.
      super(android.os.Environment.DIRECTORY_DOCUMENTS);
    }
  }
