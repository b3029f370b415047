package android.goscam.media;

import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;

/**
 * What a camera hands its listeners: control answers, and audio and video frames.
 */
public interface OnMediaEventCallback {
    void onP2PMediaEvent(String uid, int MsgType, AVIOCTRLDEFs.SMsgAVIoctrlBaseResp resp, Object... objects);

    void onNewAudioFrame(String uid, AVFrame frame);

    void onNewVideoFrame(String uid, AVFrame frame);
}
