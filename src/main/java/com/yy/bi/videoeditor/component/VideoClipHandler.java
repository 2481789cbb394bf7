/*
 * Prepares the selected media as numbered video clips in a work directory, then writes their
 * layout and transitions into the template's uiinfo.conf before passing the component on down the
 * chain. handle takes one of two paths. When the input's segment file exists, a SmartClipVideoTask
 * cuts the inputs at the listed times and each output goes to clipOneVideo; otherwise each
 * selected resource goes to clipOneVideo on a background thread. clipOneVideo copies, transcodes
 * or converts an image into <index>.mp4, may crop it, and appends an entry and a normalised clip
 * rect to the shared videoConfig, so call order fixes list order. applyConfigAndNotify then builds
 * transitions, saves the config and, on the main thread, hides the progress dialog and calls
 * proceed.
 */
package com.yy.bi.videoeditor.component;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.dralavo.commonutil.thread.ThreadUtils;
import com.dralavo.commonutil.util.FileUtils;
import com.dralavo.commonutil.util.StringUtils2;
import com.ycloud.api.common.BaseVideoView;
import com.ycloud.api.process.ImageToVideoConverter;
import com.ycloud.api.process.MediaInfo;
import com.ycloud.api.process.MediaListener;
import com.ycloud.api.process.MediaProbe;
import com.yy.bi.videoeditor.R;
import com.yy.bi.videoeditor.VideoEditException;
import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.cropper.ClipConfig;
import com.yy.bi.videoeditor.cropper.SmartClipVideoTask;
import com.yy.bi.videoeditor.cropper.ClipVideoInfo;
import com.yy.bi.videoeditor.interfaces.ServiceLocator;
import com.yy.bi.videoeditor.mediapicker.UriResource;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.pojo.uiinfo.VideoConfig;
import com.yy.bi.videoeditor.pojo.uiinfo.VideoEffectConfig;
import com.yy.bi.videoeditor.util.RxVideoUtils;
import com.yy.bi.videoeditor.util.ClipRectCalculator;
import com.yy.bi.videoeditor.utils.FileUtil2;
import com.yy.bi.videoeditor.utils.VideoSize;

import app.log2.LogFacade;
import io.reactivex.schedulers.Schedulers;
import rx.Consumer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频素材
 */
public class VideoClipHandler extends ChainHandler<InputSmartVideoComponent> {

  /**
   * Handler on the main looper; image-conversion errors and finishProcessing are posted through it
   * so they run on the main thread.
   */
  public Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * Application context taken in the constructor, used for string resources, the clip task and the
   * image converter.
   */
  public Context appContext;
  /**
   * Root of the template resources; multiDir, segmentRelativePath, gltransition and uiinfo.conf
   * are all resolved against it.
   */
  public String baseDir;
  /**
   * Set to true when image-to-video conversion reports an error.
   */
  public boolean hasError;
  /**
   * Shared across one handle run: cleared at its start, filled by clipOneVideo, given transitions
   * by buildTransitions and saved to uiinfo.conf.
   */
  public VideoConfig videoConfig = new VideoConfig();
  /**
   * Millisecond timestamp taken when processing starts and later passed to updateProgress.
   */
  public long startTime = 0;

  public VideoClipHandler(Context context, String baseDir) {
    appContext = context.getApplicationContext();
    this.baseDir = baseDir;
  }

  /**
   * Handling video data
   *
   * @param component Video Form
   * @param listener  Deal with the results of the callback
   */
  @Override
  public void handle(@NonNull final InputSmartVideoComponent component,
                     final ComponentListener listener) {

    final InputBean inputBean = component.getInputBean();
    final List<UriResource> resource = component.getSelectedResources();
    // Calls deleteDir on the clip directory and recreates it, so each run starts from a fresh
    // folder.
    createDir(baseDir + inputBean.multiDir);

    // Reset so that videos, cliprects, count and transitions reflect only this run.
    videoConfig.clear();

    // In this case videoConfig stays empty and uiinfo.conf is not rewritten.
    if (resource == null) {//resource=null，跳过执行
      proceed(component, listener);
      return;
    }

    // The dialog is shown only while the fragment's activity exists and is not finishing;
    // finishProcessing hides it.
    if (component.getFragment() != null && component.getFragment().getActivity() != null && !component.getFragment()
        .getActivity().isFinishing()) {
      component.showProgressDialog(appContext.getString(R.string.video_editor_progress_wait), null);
    }
    startTime = System.currentTimeMillis();

    LogFacade.fatal("InputSmartVideoHandler", "Start Processing");

    // Segment path, taken when the segment file exists; it returns early so the per-resource path
    // below does not also run.
    if (tv.athena.util.common.FileUtils.isFileExists(
        VideoEditOptions.getResAbsolutePath(baseDir, inputBean.segmentRelativePath))) {
      SmartClipVideoTask clipVideoTask = new SmartClipVideoTask(appContext);
      ArrayList<String> inputs = new ArrayList<>();
      for (UriResource resourceitem : resource) {
        inputs.add(resourceitem.getUri().getPath());
      }

      // The segment file holds a "segments" array of times in seconds, each scaled to
      // milliseconds, e.g. 2.5 becomes 2500.
      JSONObject o = loadJsonObject(
          VideoEditOptions.getResAbsolutePath(baseDir, inputBean.segmentRelativePath));
      JSONArray vss = o.optJSONArray("segments");
      ArrayList<Long> clips = new ArrayList<>();
      for (int i = 0; i < vss.length(); i++) {
        clips.add((long) (1000 * vss.optDouble(i)));
      }
      ClipConfig cc = new ClipConfig.Builder().setInputs(inputs).setClips(clips).setAudioEnabled(true)
          .setReversed(true).build();
      LogFacade.fatal("InputSmartVideoHandler", "Before clip");
      // Results are observed on the io scheduler, so clipAllSegments and its blocking helpers run
      // off the main thread; an error goes to handleClipError, which still finishes the chain.
      clipVideoTask.clipVideos(cc, inputBean, baseDir)
          .observeOn(Schedulers.io()).subscribe(clipVideoInfos -> {
        clipAllSegments(component, listener, clipVideoInfos);
      }, throwable -> {
        handleClipError(component, listener, throwable);
      }, () -> onClipComplete());
      return;
    }

    // One clip per slot in multiPath, but only for slots that have a selected resource; e.g. 4
    // slots and 2 resources give 0.mp4 and 1.mp4 only.
    ThreadUtils.runInBackground(() -> {

      //copy input multi to work dir
      for (int i = 0; i < inputBean.multiPath.size(); i++) {
        if (i < resource.size()) {
          clipOneVideo(
              component, listener, i, resource.get(i).getUri().getPath());
        }
      }

      // Runs after every clip in the loop because clipOneVideo blocks until its media tasks report
      // back.
      applyConfigAndNotify(component, listener);
    });
  }

  private void clipAllSegments(@NonNull InputSmartVideoComponent component,
                               ComponentListener listener,
                               ArrayList<ClipVideoInfo> clipVideoInfos) throws Exception {
    for (ClipVideoInfo clipVideoInfo : clipVideoInfos) {
      LogFacade.fatal("InputSmartVideoHandler", "get clip info index " + clipVideoInfo.getIndex());
      // Clip indices are taken as 1-based, so index 1 is written as 0.mp4; config entries follow
      // the order of this list.
      clipOneVideo(
          component, listener, clipVideoInfo.getIndex() - 1, clipVideoInfo.getOutputPath());
    }
    LogFacade.fatal("InputSmartVideoHandler", "finish clip");
    applyConfigAndNotify(component, listener);
  }

  /**
   * Logs the error and shows a toast; handleClipError calls it through the UI thread.
   */
  public static void onCropError(Throwable throwable) {
    LogFacade.debugDefault("InputSmartVideoHandler", "error " + throwable);
    ServiceLocator.getInstance().getToastService().showToast("clip video fail");
  }

  public final void updateProgress(@NonNull InputSmartVideoComponent component,
                                   long startTime) {
  }

  private void handleClipError(@NonNull InputSmartVideoComponent component,
                               ComponentListener listener,
                               Throwable throwable) throws Exception {
    // The toast goes through runOnUiThread because this runs on an io thread; the chain then
    // continues with whatever clips videoConfig already holds.
    ThreadUtils.runOnUiThread(() -> onCropError(throwable));
    applyConfigAndNotify(component, listener);
  }

  /**
   * Runs on the main thread via mainHandler and hides the dialog before handing the component on
   * with proceed.
   */
  private void finishProcessing(@NonNull InputSmartVideoComponent component,
                                ComponentListener listener) {
    updateProgress(component, startTime);
    component.hideProgressDialog();
    proceed(component, listener);
  }

  /**
   * Case-insensitive suffix check; null or any other extension gives false, and clipOneVideo then
   * treats the source as an image.
   */
  public final boolean isMp4(String path) {
    if (path == null ||
        ! path.toLowerCase().endsWith(".mp4")) {
      return false;
    }
    return true;
  }


  /**
   * Joins the lines without separators and parses them as one JSON object; returns null for a null
   * path, a missing file, or a read or parse failure.
   */
  public final JSONObject readJsonFile(String file) {
    if(file != null && new File(file).exists()) {
      try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
        StringBuilder sb = new StringBuilder();
        String line = "";
        while ((line = reader.readLine()) != null) {
          sb.append(line);
        }
        return new JSONObject(sb.toString());
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    return null;
  }

  /**
   * True when the codec is not "h264" or the video carries any rotation, e.g. an h264 file rotated
   * by 90 still counts.
   */
  public final boolean needsTranscode(File file, @NonNull InputSmartVideoComponent component) {
    MediaInfo info = MediaProbe.getMediaInfo(file.getAbsolutePath(), false);
    return !info.videoCodec.equals("h264") || info.rotation!=0;
  }

  public final String pickRandomTransition() {
    String glTransitionPath =
        VideoEditOptions.getResAbsolutePath(baseDir, "gltransition");

    File glTransitionDir = new File(glTransitionPath);
    if(!glTransitionDir.isDirectory() || glTransitionDir.listFiles().length==0) {
      return "";
    }
    File[] files = glTransitionDir.listFiles();
    // s lies in 0..99 and is reduced modulo the file count; e.g. p 0.57 with 3 files gives 57 % 3
    // = 0, the first listed file.
    double p = Math.random();
    int s = (int)(p*100);
    return "gltransition" + "/" + files[s% files.length].getName();
  }

  public final void createDir(String path) {
    FileUtils.deleteDir(path, true);
    File folder = new File(path);
    // mkdir creates only the last level, so the parent directory must already exist.
    folder.mkdir();
  }

  /**
   * Failures go to the listener instead of being thrown, with suffix (1) for a missing file, (2)
   * for other IO errors and (3) for anything else; the caller carries on either way.
   */
  public final void copyVideoFile(@NonNull InputSmartVideoComponent component,
                                  ComponentListener listener,
                                  InputBean inputBean, String srcPath, File dstFile) {
    try {
      FileUtil2.copyFile(new File(srcPath), dstFile);
    } catch (FileNotFoundException ex) {
      listener.onError(component, new VideoEditException(appContext.getString(R.string.video_editor_copy_video_fail) + "(1)", ex));
    } catch (IOException ex) {
      listener.onError(component, new VideoEditException(appContext.getString(R.string.video_editor_copy_video_fail) + "(2)", ex));
    } catch (Exception ex) {
      listener.onError(component, new VideoEditException(appContext.getString(R.string.video_editor_copy_video_fail) + "(3)", ex));
    }
  }

  /**
   * Queries the view stored under "DATA_VIDEO_VIEW" on the UI thread while the caller waits on the
   * latch; gives false when no view is stored or the wait is interrupted.
   */
  public final boolean supportsAdaptivePlayback(File file, @NonNull InputSmartVideoComponent component) {
    //视频画板,播放器用
    BaseVideoView videoView = (BaseVideoView) component.getDataMap().get("DATA_VIDEO_VIEW");
    AtomicBoolean isCut = new AtomicBoolean(false);
    try {
      CountDownLatch latch = new CountDownLatch(1);
      ThreadUtils.runOnUiThread(() -> {
        if (videoView != null) {
          String key = file.getAbsolutePath();
          isCut.set(videoView.supportAdaptivePlayback(key));
        }
        latch.countDown();
      });
      latch.await();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    return isCut.get();
  }

  /**
   * Runs a transcode that keeps audio and blocks until it reports; result[0] stays false on error
   * or interruption, so callers treat false as failure.
   */
  public final boolean transcodeVideo(File inputFile, File outputFile) {
    boolean[] result = new boolean[1];
    result[0] = false;
    try {
      CountDownLatch latch = new CountDownLatch(1);

      RxVideoUtils.TranscodeTask.builder().setPaths(inputFile.getAbsolutePath(), outputFile.getAbsolutePath()).setKeepAudio(true).build().toObservable()
          .subscribe(aBoolean -> {
            result[0] = aBoolean;
            latch.countDown();
          }, throwable -> {
            LogFacade.fatal("InputSmartVideoHandler", "transcode error " + throwable);
            onTranscodeError(throwable);
            latch.countDown();
          });
      latch.await();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    return result[0];
  }

  public static void onTranscodeError(Throwable throwable) throws Exception {
    // todo log
  }

  /**
   * Renders the image into a temporary mp4 under baseDir at 30 fps, then copies it to outFile in
   * onEnd; the caller waits on the latch until onEnd or onError has run.
   */
  public final void convertImageToVideo(@NonNull InputSmartVideoComponent component,
                                        ComponentListener listener,
                                        InputBean inputBean, String imagePath, File outFile) {
    // The temporary name carries this component's hash code, e.g. img_to_video_wtp_<hash>.mp4.
    String outPath =
        VideoEditOptions.getResAbsolutePath(baseDir, "img_to_video_wtp_" + component.hashCode() + ".mp4");
    CountDownLatch latch = new CountDownLatch(1);
    ImageToVideoConverter converter = new ImageToVideoConverter(appContext);
    converter.setFrameRate(30);
    converter.setMediaListener(new MediaListener() {
      @Override
      public void onProgress(float progress) {
        LogFacade.warnFormat("InputSmartVideoHandler", "图片转视频进度: %.2f", progress);
      }

      @Override
      public void onError(int error, String errorMessage) {
        hasError = true;
        // The listener call, release and latch release are posted to the main thread, so the
        // waiting thread resumes only after the main looper runs them.
        mainHandler.post(() -> {
          listener.onError(component, new VideoEditException("图片转视频失败(" + error + "),", errorMessage));
          converter.release();
          latch.countDown();
        });
      }

      @Override
      public void onEnd() {
        converter.release();
        // The copy finishes before the latch is released, so it is done when this method returns.
        copyVideoFile(component, listener, inputBean, outPath, outFile);
        latch.countDown();
      }

      @Override
      public void onExtraInfo(int extraInfoType, String extraInfo) {
      }
    });

    // The image's duration and the output width and height come from probing the file at outFile;
    // a null probe releases the converter and reports an error without starting.
    MediaInfo videoInfo = MediaProbe.getMediaInfo(outFile.getAbsolutePath(), false);
    if (videoInfo == null) {
      converter.release();
      listener.onError(component, new VideoEditException("could not read video", outFile.getAbsolutePath()));
      return;
    }

    List<com.ycloud.api.config.ImageInput> inputText = new ArrayList<>();
    inputText.add(new com.ycloud.api.config.ImageInput(imagePath, (float) videoInfo.duration));
    converter.setInputs(inputText);
    converter.setOutputSize(videoInfo.width, videoInfo.height);
    converter.setOutputPath(outPath);
    converter.start();
    try {
      latch.await();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  /**
   * Replaces the "videoConfig" entry of uiinfo.conf with the JSON from videoConfig.getJson() and
   * writes the whole object back, keeping the other top-level keys.
   */
  public final void saveVideoConfig(VideoConfig videoConfig) {
    String configPath =
        VideoEditOptions.getResAbsolutePath(baseDir, "uiinfo.conf");
    JSONObject jconfig = readJsonFile(configPath);
    JSONObject jsonConfig = jconfig.optJSONObject("videoConfig");
    try {
      jconfig.put("videoConfig", new JSONObject(videoConfig.getJson()));
      writeJsonFile(jconfig, configPath);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns false for a null or empty path, a null object or a write error, and true once the text
   * is written.
   */
  public final boolean writeJsonFile(JSONObject json, String filePath) {
    if(filePath == null || filePath.length() == 0) {
      return false;
    }
    if(json == null) {
      return false;
    }
    try(FileWriter  writer = new FileWriter(filePath)){
      // All backslashes are removed from the text, so org.json's escaped slashes such as "a\/b"
      // are written as "a/b".
      writer.write(json.toString().replace("\\",""));
      return true;
    } catch(IOException ex) {
      ex.printStackTrace();
      return false;
    }
  }


  /**
   * 选择的素材按顺序命名为 序号.mp4
   *
   * @param index 素材顺序
   * @return 文件名
   */
  public final String formatClipName(int index) {
    // e.g. index 0 gives "0.mp4"; Locale.US keeps the digits ASCII.
    String name = String.format(Locale.US, "%s.mp4", index);
    return name;
  }

  /**
   * Crops to r1 and scales to width x height while keeping audio; blocks until the transcode
   * reports, and its result is not checked.
   */
  public final void cropVideo(String inputFile, String outputFile, Rect r1, int width,
                              int height) {

    // The input is first copied to a sibling such as 0_.mp4, because clipOneVideo passes the same
    // path as input and output.
    String inputTempFile = inputFile.replace(".mp4","_.mp4");
    tv.athena.util.common.FileUtils.copyFile(inputFile, inputTempFile);
    CountDownLatch latch = new CountDownLatch(1);
    RxVideoUtils.TranscodeTask.builder()
        .setPaths(inputTempFile, outputFile)
        .setKeepAudio(true)
        .setCropRect(r1)
        .setOutputSize(new VideoSize(width,height))
        .build().toObservable()
        .subscribe(new Consumer<Boolean>() {
          @Override public void accept(
              final Boolean aBoolean) throws Exception {
            // Counted down on success and on error alike.
            latch.countDown();
          }
        }, throwable -> latch.countDown());
    try {
      latch.await();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  /**
   * Builds transitions and saves uiinfo.conf on the calling thread, then posts finishProcessing to
   * the main thread.
   */
  public final void applyConfigAndNotify(@NonNull InputSmartVideoComponent component,
                                         ComponentListener listener) {

    buildTransitions(videoConfig, component.getInputBean());
    saveVideoConfig(videoConfig);
    mainHandler.post(() -> finishProcessing(component, listener));
  }

  /**
   * Adds the clip's VideoEffectConfig before any media work, then writes i.mp4, measures it and
   * appends its normalised clip rect to videoConfig.
   */
  public final void clipOneVideo(
      @NonNull InputSmartVideoComponent component,
      ComponentListener listener, int i, String inputPath) {
    InputBean inputBean = component.getInputBean();
    File srcFile = new File(inputPath);
    String relativeDstFile = inputBean.multiDir + File.separator + formatClipName(i);
    File dstFile = new File(VideoEditOptions.getResAbsolutePath(baseDir, relativeDstFile));
    VideoEffectConfig effectConfig = new VideoEffectConfig();

    effectConfig.filePath = relativeDstFile;
    videoConfig.videos.add(effectConfig);
    videoConfig.count = videoConfig.videos.size();

    int width = inputBean.width;
    int height = inputBean.height;

    int videoWidth = 0;
    int videoHeigth = 0;
    // Any earlier clip with this name is removed before writing.
    FileUtils.deleteFile(dstFile);
    boolean doCrop = true;

    // The first clip is always cropped; later clips skip cropping only when the video view reports
    // adaptive playback support for the source.
    if (supportsAdaptivePlayback(srcFile, component) && i!= 0) {
      doCrop = false;
    }
    if(isMp4(srcFile.getAbsolutePath())) {
      if(needsTranscode(srcFile, component)) {
        LogFacade.fatal("InputSmartVideoHandler", "Before transcode");
        boolean transcodeSucceeded = transcodeVideo(srcFile, dstFile);
        LogFacade.fatal("InputSmartVideoHandler", "After transcode");
        if (transcodeSucceeded == false) {
          listener.onError(component, new VideoEditException("transcode video fail", ""));
          return;
        }
      }
      copyVideoFile(component, listener, inputBean, srcFile.getAbsolutePath(), dstFile);
    } else {
      convertImageToVideo(component, listener, inputBean,  srcFile.getAbsolutePath(), dstFile);
    }
    // Measures the written clip, not the source; a null probe is reported and the width and height
    // stay 0.
    MediaInfo videoInfo = MediaProbe.getMediaInfo(dstFile.getAbsolutePath(), false);
    if (videoInfo != null) {
      videoWidth = videoInfo.width;
      videoHeigth = videoInfo.height;
      // For 90 or 270 rotation, width and height are swapped to the displayed size, e.g. 1920x1080
      // at 90 becomes 1080x1920; 0 and 180 keep them.
      if(videoInfo.rotation == 0.0 || videoInfo.rotation == 180)
      {}
      else if(videoInfo.rotation == 90.0 || videoInfo.rotation == 270) {
        int a = videoHeigth;
        videoHeigth = videoWidth;
        videoWidth = a;
      }
    } else {
      listener.onError(component, new VideoEditException("could not read video", srcFile.getAbsolutePath()));
    }
    VideoConfig.GLRect rect = ClipRectCalculator.computeClipRect(videoWidth, videoHeigth, width, height);
    // After cropping, the stored rect becomes the full frame; normalisation divides each edge by
    // its dimension and puts bottom second and top fourth, so a full frame is stored as (0, 1, 1,
    // 0).
    if (doCrop) {
      cropVideo(dstFile.getAbsolutePath(), dstFile.getAbsolutePath(),
          new Rect((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom)
          , width, height);
      rect = new VideoConfig.GLRect(0, 0, videoWidth, videoHeigth);
    }
    //裁剪到框内并计算元素位置
    videoConfig.cliprects
        .add(new VideoConfig.GLRect(rect.left / videoWidth, rect.bottom / (double) videoHeigth,
            rect.right / videoWidth, rect.top / (double) videoHeigth));

  }

  /**
   * With autoTransition each clip gets a random transition; otherwise the transitions already
   * saved in uiinfo.conf are copied into videoConfig.
   */
  public final void buildTransitions(VideoConfig videoConfig, InputBean bean){
    videoConfig.transitions.clear();
    //------------转场------------
    //读取gltransition文件夹
    if (bean.autoTransition) {
      // One entry is built per clip and the first is then dropped, so 4 clips leave 3 transitions.
      for (VideoEffectConfig videoEffectConfig : videoConfig.videos) {
        String transitionName = "";

        String glTransitionPath =
            VideoEditOptions.getResAbsolutePath(baseDir, videoEffectConfig.filePath);

        MediaInfo info = MediaProbe.getMediaInfo(glTransitionPath, false);
        // Clips under 0.5 seconds or unreadable ones get an entry with an empty name, an empty
        // path and duration 0.
        boolean isShortVideo = info == null || info.duration < 0.5;
        if (!isShortVideo) {
          transitionName = pickRandomTransition();
        }
        int duration = 0;
        String transitionPath = "";
        if (!transitionName.isEmpty()) {
          duration = 300;
          transitionPath =
              VideoEditOptions.getResAbsolutePath(baseDir, transitionName);
        }
        videoConfig.transitions
            .add(new VideoConfig.GLTransition(transitionName, transitionPath, duration));
      }

      //去掉第一个
      if (videoConfig.transitions.size() > 0)
        videoConfig.transitions.remove(0);
    } else {
      // Reads the "transitions" array under "videoConfig"; a missing object or array leaves the
      // list empty, and an empty name gets an empty path.
      String configPath =
          VideoEditOptions.getResAbsolutePath(baseDir, "uiinfo.conf");
      try {
        JSONObject root = new JSONObject(FileUtil2.readText(configPath));
        JSONObject jsonConfig = root.optJSONObject("videoConfig");
        if(jsonConfig == null) {
          return;
        }
        JSONArray jSONArray = jsonConfig.optJSONArray("transitions");
        if(jSONArray == null) {
          return;
        }
        for(int i = 0; i< jSONArray.length(); i++) {
          JSONObject jts = jSONArray.getJSONObject(i);
          String transitionName = jts.optString("name");
          long duration = jts.optLong("duration", 0);
          String transitionPath = !StringUtils2.isEmpty(transitionName) ? VideoEditOptions.getResAbsolutePath(baseDir, transitionName) : "";
          videoConfig.transitions
              .add(new VideoConfig.GLTransition(transitionName, transitionPath, duration));
        }
      } catch (JSONException ex) {
        ex.printStackTrace();
      }
    }

    //-------------转场-------------
  }

  /**
   * Reads the whole file and parses it as a JSON object; any failure goes to the exception
   * reporter and null is returned.
   */
  public final JSONObject loadJsonObject(String path) {
    FileReader reader = null;

    try {
      reader = new FileReader(path);

      StringBuilder sb = new StringBuilder();
      char[] buffer = new char[1024];

      while (reader.read(buffer) > 0) {
        sb.append(buffer);
      }

      String bgmJsonContent = sb.toString();
      reader.close();
      return new JSONObject(bgmJsonContent);
    } catch (Exception e) {
      ServiceLocator.getInstance().getExceptionReporter().report(e);
    } finally {
      // Also closes here so the reader is released when reading or parsing throws.
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    return null;
  }

  /**
   * Completion callback of the segment clip subscription in handle; it does nothing.
   */
  public static void onClipComplete() throws Exception {

  }
}
