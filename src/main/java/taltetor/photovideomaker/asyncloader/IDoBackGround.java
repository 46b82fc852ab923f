/*
 * Contract for one queued job; BaseActivity always calls onDoBackGround with true.
 */
package taltetor.photovideomaker.asyncloader;

/**
 * Work handed to BaseActivity.doBackGround: onDoBackGround runs off the UI thread, then
 * onCompleted runs on it.
 */
public interface IDoBackGround {
    void onDoBackGround(boolean inBackground);

    void onCompleted();
}
