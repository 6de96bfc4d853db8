/*
 * Runs a tumbling-E eyesight test. Each of 12 levels shows an E at a size taken from sizes,
 * converted to pixels through the display's xdpi, facing a random direction. The user answers by
 * swiping on the root layout or tapping one of four arrow buttons; every answer goes to
 * onDirectionSelected. A correct answer moves to the next, smaller level; two wrong answers on one
 * level, or passing level 12, open a result dialog that maps the level to a decimal acuity and,
 * except on the "google" channel, a 4.0–5.1 score. One main-thread handler carries both the
 * colour-reset and the delayed-result tasks.
 */
package com.android.eyeshield.fragment;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.eyeshield.R;
import com.android.eyeshield.common.EventTracker;
import com.android.eyeshield.common.RepeatClickListener;
import com.android.eyeshield.dialog.LoadingDialog;
import com.android.eyeshield.dialog.PreloadListeners;
import com.android.eyeshield.dialog.ResultDialog;
import com.android.eyeshield.util.ScreenUtils;
import com.android.eyeshield.view.CircleFrame;
import com.android.eyeshield.view.E_TestView;

import java.lang.reflect.Method;
import java.util.Random;

/**
 * Sight Test
 */
public class SightTestFragment extends Fragment {

    private View resultButton;
    private E_TestView eTestView;
    private Handler handler = new Handler(Looper.getMainLooper());
    private CircleFrame circleFrame;

    /**
     * Only the length is used: an index 0–3 is drawn, compared and passed to setDirection. Right
     * is 0, down 1, left 2, up 3, matching the rotations of the arrow buttons.
     */
    private int[] directions = new int[]{0, 90, 180, 270};
    /**
     * Every table size is multiplied by 0.8 before it is converted to pixels.
     */
    private final float sizeScale = 0.8f;
    /**
     * The three arrays run in parallel, indexed by level - 1, so levels run from 1 to 12.
     */
    private float[] sizes = {72.7f, 65.43f, 61.795f, 54.525f, 47.982f, 43.62f, 36.35f, 29.08f, 21.81f, 14.54f, 10.905f, 7.27f};
    private float[] decimalAcuities = new float[]{0.1f, 0.12f, 0.15f, 0.2f, 0.25f, 0.3f, 0.4f, 0.5f, 0.6f, 0.8f, 1.0f, 1.2f};
    private float[] chineseAcuities = new float[]{4.0f, 4.1f, 4.2f, 4.3f, 4.4f, 4.5f, 4.6f, 4.7f, 4.8f, 4.9f, 5.0f, 5.1f};
    /**
     * Fallback used when initPixelsPerMm fails.
     */
    private double pixelsPerMm = 10;
    private LoadingDialog loadingDialog;
    private ResultDialog resultDialog;

    /**
     * Index of the direction currently shown; an answer is correct only if it equals this.
     */
    private int expectedDirection = 0;
    private int level = 1;
    private float touchDownX = 0;
    private float touchDownY = 0;
    /**
     * Wrong answers at the current level; reset to 0 on each advance and on reset.
     */
    private int errorCount = 0;
    private boolean active = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getActivity() == null) {
            return null;
        }
        View rootView = inflater.inflate(R.layout.fragment_sight_test, container, false);
        rootView.findViewById(R.id.root_layout).setPadding(0, ScreenUtils.getStatusBarHeight(getActivity()), 0, 0);
        //init eyeTest
        eTestView = (E_TestView) rootView.findViewById(R.id.sight_test_e);
        circleFrame = (CircleFrame) rootView.findViewById(R.id.circle_frame);
        circleFrame.setSelect(getActivity().getResources().getColor(R.color.sight_test_common));
        loadingDialog = new LoadingDialog(getActivity());
        // Must run before the first toPixelSize call so the first size uses the real density.
        initPixelsPerMm();
        int size = 0;
        level = 1;
        errorCount = 0;
        // Level 1: 72.7 × 0.8 = 58.16, so 0.65 × 58.16 / 5 = 7.5608 mm; at the 10 px/mm fallback
        // this gives 75 px.
        size = toPixelSize(sizes[level - 1] * sizeScale);
        Log.i("EyeTest", "size:" + size);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rootView.findViewById(R.id.e_show_area).getLayoutParams();
        // The display area is fixed at four times the level-1 size, so every smaller E fits inside
        // it.
        params.height = size * 4;
        params.width = size * 4;
        rootView.findViewById(R.id.e_show_area).setLayoutParams(params);
        setEyeSize(size);
        showE(false);
        rootView.findViewById(R.id.root_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log.i("EyeTest", "root_layout onTouch");
                // A swipe counts only when it moves more than 100 px along one axis and less than
                // 100 px along the other; from (200,500) to (350,540) gives dx 150 and dy 40,
                // which selects right (0).
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    touchDownX = motionEvent.getX();
                    touchDownY = motionEvent.getY();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (motionEvent.getX() - touchDownX > 100 && Math.abs(touchDownY - motionEvent.getY()) < 100) {
                        onDirectionSelected(0);
                    } else if (motionEvent.getX() - touchDownX < -100 && Math.abs(touchDownY - motionEvent.getY()) < 100) {
                        onDirectionSelected(2);
                    } else if (motionEvent.getY() - touchDownY > 100 && Math.abs(touchDownX - motionEvent.getX()) < 100) {
                        onDirectionSelected(1);
                    } else if (motionEvent.getY() - touchDownY < -100 && Math.abs(touchDownX - motionEvent.getX()) < 100) {
                        onDirectionSelected(3);
                    }
                }
                // Returning true claims the gesture, so the later ACTION_UP reaches this listener.
                return true;
            }
        });
        resultButton = rootView.findViewById(R.id.e_direct_result);
        resultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showResultDialog();
                EventTracker.track(getActivity(), "reset");
            }
        });
        rootView.findViewById(R.id.e_up).setOnClickListener(new RepeatClickListener(300) {
            @Override
            protected void onRepeatClick(View view) {
                onDirectionSelected(3);
            }
        });
        // Each arrow image is rotated to point the way its button answers: 270 up, 180 left, 90
        // down.
        rootView.findViewById(R.id.e_up).setRotation(270);
        rootView.findViewById(R.id.e_left).setOnClickListener(new RepeatClickListener(300) {

            @Override
            protected void onRepeatClick(View view) {
                onDirectionSelected(2);
            }
        });
        rootView.findViewById(R.id.e_left).setRotation(180);
        rootView.findViewById(R.id.e_down).setOnClickListener(new RepeatClickListener(300) {
            @Override
            protected void onRepeatClick(View view) {
                onDirectionSelected(1);
            }
        });
        rootView.findViewById(R.id.e_down).setRotation(90);
        rootView.findViewById(R.id.e_right).setOnClickListener(new RepeatClickListener(300) {
            @Override
            protected void onRepeatClick(View view) {
                onDirectionSelected(0);
            }
        });
        return rootView;
    }

    /**
     * Scales the millimetre size by 0.65/5, multiplies by pixelsPerMm and truncates to whole
     * pixels.
     */
    private int toPixelSize(float sizeInMM) {
        double size = 0.65f * sizeInMM / 5.0f;
        double pixelSize = size * pixelsPerMm;
        return (int) pixelSize;
    }

    /**
     * Pixels per millimetre come from the display's horizontal dpi divided by 25.4; xdpi 254 gives
     * 10. Any exception during the lookup, including the reflective getRealSize call, returns
     * early and leaves pixelsPerMm unchanged.
     */
    private void initPixelsPerMm() {
        double xdpi;
        try {
            android.view.Display display = getActivity().getWindowManager().getDefaultDisplay();
            DisplayMetrics realMetrics = new DisplayMetrics();
            display.getMetrics(realMetrics);

            Point point = new Point();
            Class displayClass = Display.class;
            Method method = displayClass.getMethod("getRealSize", Point.class);
            method.invoke(display, point);
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            xdpi = metrics.xdpi;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        xdpi = xdpi / 25.4;
        try {
            pixelsPerMm = xdpi;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending feedback and result tasks use the activity, so none may run once the view is
        // gone.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Colours the frame for right or wrong and restores the neutral colour 800 ms later.
     */
    private void showFeedback(boolean success) {
        if (success) {
            circleFrame.setSelect(getActivity().getResources().getColor(R.color.sight_test_right));
            // Clearing every pending task first means a quick second answer restarts the 800 ms
            // timer; it also cancels any queued result dialog.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    circleFrame.setSelect(getActivity().getResources().getColor(R.color.sight_test_common));
                }
            }, 800);
        } else {
            circleFrame.setSelect(getActivity().getResources().getColor(R.color.sight_test_error));
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    circleFrame.setSelect(getActivity().getResources().getColor(R.color.sight_test_common));
                }
            }, 800);
        }
    }

    /**
     * Correct: advance a level, or past 12 hold at 12 and show the result. Wrong: the first miss
     * redraws the same level with a direction other than the one just missed, the second schedules
     * the result, and later misses only increase the count.
     */
    private void onDirectionSelected(int direction) {
        // The result button stays hidden until the first answer.
        resultButton.setVisibility(View.VISIBLE);
        if (direction == expectedDirection) {
            level++;
            if (level > 12) {
                level = 12;
                showResultDialog();
            } else {
                errorCount = 0;
                int size = 0;
                size = toPixelSize(sizes[level - 1] * sizeScale);
                Log.i("EyeTest", "size:" + size);
                setEyeSize(size);
                showE(false);
            }
        } else {
            Log.i("EyeTest", "select error");
            errorCount++;
            if (errorCount == 1) {
                int size = toPixelSize(sizes[level - 1] * sizeScale);
                setEyeSize(size);
                showE(true);
                showFeedback(false);
            } else if (errorCount == 2) {
                // This must precede the postDelayed below, because showFeedback clears the handler
                // and would otherwise remove the scheduled result.
                showFeedback(false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showResultDialog();
                    }
                }, 1200);
            }
        }
    }

    /**
     * The dialog is built once and reused; confirming it restarts the test from level 1.
     */
    private void showResultDialog() {
        if (resultDialog == null) {
            resultDialog = new ResultDialog(getActivity());
            resultDialog.setListener(new PreloadListeners.Listener() {
                @Override
                public void onConfirm() {
                    resetTest();
                }

                @Override
                public void onCancel() {

                }
            });
        }
        // Clamps level into an index from 0 to 11; level 7 gives index 6, shown as 0.4 and 4.6.
        int index = 0;
        if (level <= 0) {
            index = 0;
        } else if (level >= 12) {
            index = 11;
        } else {
            index = level - 1;
        }
        // The "google" channel gets only the decimal value; other channels also get the 4.0–5.1
        // score.
        if (ScreenUtils.getChannel(getActivity()).equals("google")) {
            resultDialog.setMessage("\n" + getActivity().getResources().getString(R.string.test_result_en) +
                    String.valueOf(decimalAcuities[index]) + "\n\n");
        } else {
            resultDialog.setMessage("\n" + getActivity().getResources().getString(R.string.test_result_en) +
                    String.valueOf(decimalAcuities[index]) + "\n\n" +
                    getActivity().getResources().getString(R.string.test_result_zh) +
                    String.valueOf(chineseAcuities[index]) + "\n");
        }
        resultDialog.setAnimation(R.style.dialog_anim_center);
        resultDialog.show();
    }

    private void setEyeSize(int size) {
        FrameLayout.LayoutParams eyeParams = (FrameLayout.LayoutParams) eTestView.getLayoutParams();
        eyeParams.height = size;
        eyeParams.width = size;
        eTestView.setLayoutParams(eyeParams);
    }

    private void showE(boolean excludePrevious) {
        int direction = randomDirection(excludePrevious);
        eTestView.setDirection(direction);
        expectedDirection = direction;
    }

    /**
     * With excludePrevious, draws again until the result differs from expectedDirection; each draw
     * succeeds with probability 3/4.
     */
    private int randomDirection(boolean excludePrevious) {
        if (excludePrevious) {
            int random = new Random().nextInt(directions.length);
            if (expectedDirection == random) {
                return randomDirection(true);
            }
            return random;
        } else {
            return new Random().nextInt(directions.length);
        }
    }

    /**
     * Returns to level 1 with no errors and a neutral frame; the result button stays visible.
     */
    private void resetTest() {
        level = 1;
        errorCount = 0;
        int size = toPixelSize(sizes[level - 1] * sizeScale);
        Log.i("EyeTest", "size:" + size);
        setEyeSize(size);
        showE(false);
        circleFrame.setSelect(getActivity().getResources().getColor(R.color.sight_test_common));
    }

}
