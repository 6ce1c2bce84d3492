/*
 * Drives an on-screen direction pad made of four buttons, a draggable knob (panView) and a
 * background with four direction highlights, and turns touches on them into integer mode codes
 * reported through CallStateListener.onModeChanged. Button taps and long presses go through a
 * GestureDetector. Drags on the background pick a direction from where the finger sits relative to
 * the background's centre. Every path ends in setMode, which records currentMode and, when the
 * code switches between the 207/209 group and the 211/213 group, first reports a code for the
 * group being left. The knob is animated toward a button or follows the finger vertically, and
 * resetPanPosition brings it back to its layout position and hides the highlights on release.
 */
package com.valvirex.android.activity.call.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valvirex.android.R;
import com.valvirex.android.activity.call.CallStateListener;

public class DirectionPadController {

    /**
     * Receives every mode code; setMode is the only place that calls it.
     */
    private CallStateListener listener;

    private ImageButton leftButton;
    private ImageButton rightButton;
    private ImageButton upButton;
    private ImageButton downButton;

    /**
     * The knob that slides or bounces; its layout left/top are the home position that
     * resetPanPosition animates back to.
     */
    private ImageView panView;
    private ImageView controlBg;
    /**
     * The four direction highlights sit over controlBg and are switched between VISIBLE and GONE
     * so that at most one is shown by each drag or button action.
     */
    private ImageView controlBgLeft;
    private ImageView controlBgRight;
    private ImageView controlBgUp;
    private ImageView controlBgDown;

    private RelativeLayout container;

    /**
     * Last code passed to setMode; setMode reads it before overwriting it to decide whether to
     * emit the extra group-switch code.
     */
    private int currentMode = 206;

    /**
     * Gate which drag directions the background listener recognises; with these defaults only the
     * up and down branches can fire.
     */
    private boolean horizontalEnabled = false;
    private boolean verticalEnabled = true;

    /**
     * All views are looked up in the given container and touch listeners are attached at once, so
     * every id used here must exist in that layout before construction.
     */
    public DirectionPadController(RelativeLayout container, CallStateListener listener) {
        this.container = container;
        this.listener = listener;

        leftButton = container.findViewById(R.id.runm_left);
        rightButton = container.findViewById(R.id.runm_right);
        upButton = container.findViewById(R.id.runm_up);
        downButton = container.findViewById(R.id.runm_down);

        panView = container.findViewById(R.id.runm_pan);

        controlBg = container.findViewById(R.id.runm_control_bg);
        controlBgLeft = container.findViewById(R.id.runm_control_bg_left);
        controlBgRight = container.findViewById(R.id.runm_control_bg_right);
        controlBgUp = container.findViewById(R.id.runm_control_bg_up);
        controlBgDown = container.findViewById(R.id.runm_control_bg_down);

        setupTouchListeners();
    }


    private void setupTouchListeners() {
        // Each button gets two codes: the first is sent on long press, the second on a single tap.
        setupButtonListener(leftButton, 207, 208);
        setupButtonListener(rightButton, 209, 210);
        setupButtonListener(upButton, 211, 212);
        setupButtonListener(downButton, 213, 214);
        setupSlideListener(controlBg, panView, 211, 212);
        setupSlideListener(controlBg, panView, 213, 214);
    }



    /**
     * Treats the background as a joystick, taking the finger's position relative to the
     * background's centre to choose a direction and move the knob vertically. Releasing the finger
     * resets the knob and the highlights.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupSlideListener(final ImageView button, final ImageView circleView,
                                    final int firstCode, final int secondCode) {
        //设置Button长按可触发onLongClick
        button.setLongClickable(true);
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Masking removes the pointer index bits, so secondary-pointer events compare
                // equal to the plain action constants.
                int action = event.getAction() & MotionEvent.ACTION_MASK;
                switch (action) {
                    case MotionEvent.ACTION_MOVE:
                        if (event.getPointerCount() >= 1) {
                            panView.setImageResource(R.drawable.runm_slip_press_circle);
                            // Half the height is used as the centre offset on both axes, so the
                            // centre is (150, 150) for a 300 px tall background.
                            int bgRadius = button.getHeight() / 2;
                            int circleViewRadius = circleView.getHeight() / 2;
                            float dx = event.getX(0);
                            float dy = event.getY(0);

                            float absDx = Math.abs(dx - bgRadius);
                            float absDy = Math.abs(dy - bgRadius);

                            // The axis with the larger offset wins. With a centre of 150, a touch
                            // at (160, 40) gives absDx 10 and absDy 110 with dy below the centre,
                            // so only the up branch matches. If the offsets are equal, or the
                            // matching axis is disabled, no branch runs and the mode and
                            // highlights stay as they were.
                            if (dx > bgRadius && absDx > absDy && horizontalEnabled) {
                                controlBg.setVisibility(View.VISIBLE);
                                controlBgRight.setVisibility(View.VISIBLE);
                                controlBgLeft.setVisibility(View.GONE);
                                controlBgUp.setVisibility(View.GONE);
                                controlBgDown.setVisibility(View.GONE);
                                // Runs on every move event, so the listener gets the same code
                                // again and again while the finger stays in one direction.
                                setMode(209);
                            } else if (dx < bgRadius && absDx > absDy && horizontalEnabled) {
                                controlBg.setVisibility(View.VISIBLE);
                                controlBgLeft.setVisibility(View.VISIBLE);
                                controlBgRight.setVisibility(View.GONE);
                                controlBgUp.setVisibility(View.GONE);
                                controlBgDown.setVisibility(View.GONE);
                                setMode(207);
                            } else if (dy > bgRadius && absDy > absDx && verticalEnabled) {
                                controlBg.setVisibility(View.VISIBLE);
                                controlBgLeft.setVisibility(View.GONE);
                                controlBgRight.setVisibility(View.GONE);
                                controlBgUp.setVisibility(View.GONE);
                                controlBgDown.setVisibility(View.VISIBLE);
                                setMode(213);
                            } else if (dy < bgRadius && absDy > absDx && verticalEnabled) {
                                controlBg.setVisibility(View.VISIBLE);
                                controlBgLeft.setVisibility(View.GONE);
                                controlBgRight.setVisibility(View.GONE);
                                controlBgDown.setVisibility(View.GONE);
                                controlBgUp.setVisibility(View.VISIBLE);
                                setMode(211);
                            }

                            // Only the knob's Y follows the finger, kept 70 px inside the
                            // background's top and bottom. dy is first taken into the container's
                            // coordinates; with getY 0 and height 300, it is clamped to 70..230,
                            // and the knob is centred on dy by subtracting its radius.
                            if (verticalEnabled || horizontalEnabled) {
                                dy += controlBg.getY();
                                if (dy > (controlBg.getY() + controlBg.getHeight() - 70)) {
                                    dy = controlBg.getY() + controlBg.getHeight() - 70;
                                } else if (dy < controlBg.getY() + 70) {
                                    dy = controlBg.getY() + 70;
                                }

                                circleView.setY(dy - circleViewRadius);
                            }
                            container.invalidate();
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_POINTER_UP:
                        // The knob image switches back to its unpressed drawable and
                        // resetPanPosition animates the knob home and hides every highlight.
                        panView.setImageResource(R.drawable.runm_slip_circle);
                        resetPanPosition();
                        setMode(206);
                        setMode(205);
                        if (firstCode == 207 ||
                                firstCode == 209 ||
                                secondCode == 208 ||
                                secondCode == 210) {
                            setMode(206);
                        } else if (firstCode == 211 ||
                                firstCode == 213 ||
                                secondCode == 212 ||
                                secondCode == 214) {
                            setMode(205);
                        }
                        break;
                }

                // Consuming every event, ACTION_DOWN included, is what keeps later MOVE and UP
                // events of the gesture coming to this listener.
                return true;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupButtonListener(final ImageButton button, final int firstCode, final int secondCode) {
        // A long press sends firstCode and leaves the knob parked at the button. A single tap
        // sends secondCode and bounces the knob out and back.
        final GestureDetector gestureDetector = new GestureDetector(button.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public void onLongPress(MotionEvent ev) {
                        setMode(firstCode);
                        movePanToButton(button);
                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        setMode(secondCode);
                        animatePanToButton(button);
                        return super.onSingleTapUp(e);
                    }
                });

        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // An event the detector reports as handled skips the release handling below.
                if (gestureDetector.onTouchEvent(event)) {
                    return true;
                }
                int action = event.getAction() & MotionEvent.ACTION_MASK;
                switch (action) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // On release or cancel the knob goes home and, depending on which code
                        // pair the button was given, 206 or 205 is reported.
                        resetPanPosition();
                        if (firstCode == 207 ||
                                firstCode == 209 ||
                                secondCode == 208 ||
                                secondCode == 210) {
                            setMode(206);
                        } else if (firstCode == 211 ||
                                firstCode == 213 ||
                                secondCode == 212 ||
                                secondCode == 214) {
                            setMode(205);
                        }
                        break;
                }
                // Returning false lets the ImageButton's own touch handling, such as its pressed
                // state, still see every event.
                return false;
            }
        });
    }

    /**
     * Before recording the new mode, a switch from 211 or 213 to 207 or 209 first reports 205, and
     * a switch from 207 or 209 to 211 or 213 first reports 206. For example, with currentMode 211,
     * setMode(207) reports 205 then 207, while setMode(213) from 211 reports only 213.
     */
    private void setMode(int mode) {
        if (mode == 207 ||
                mode == 209) {
            if (currentMode == 211 ||
                    currentMode == 213) {

                listener.onModeChanged(205, null);
            }
        } else if (mode == 211 ||
                mode == 213) {
            if (currentMode == 207 ||
                    currentMode == 209) {
                listener.onModeChanged(206, null);
            }
        }

        // currentMode is updated before the listener call, so a listener that reacts by calling
        // back into this class sees the new mode.
        currentMode = mode;
        listener.onModeChanged(mode, null);
    }

    /**
     * Bounces the knob toward the button and back over 200 ms, showing that button's highlight for
     * the length of the animation. The left and right buttons get no animator, so nothing moves or
     * shows for them.
     */
    private void animatePanToButton(ImageButton button) {
        float position = getPanTargetPosition(button);

        ObjectAnimator animator = null;

        if (button == leftButton || button == rightButton) {
        } else if (button == upButton) {
            // Three keyframes (layout top, target, layout top) make the knob go out and come back.
            // The layout top is used rather than the current y, so the bounce always starts from
            // home.
            animator = ObjectAnimator.ofFloat(panView, "y",
                    new float[]{panView.getTop(), position, panView.getTop()});
            animator.setDuration(200);
        } else if (button == downButton) {
            animator = ObjectAnimator.ofFloat(panView, "y",
                    new float[]{panView.getTop(), position, panView.getTop()});
            animator.setDuration(200);
        }

        if (animator != null) {
            // The highlight is shown when the animation starts and hidden again when it ends. A
            // cancelled animation leaves it as it is until resetPanPosition runs.
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (button == leftButton) {
                        controlBg.setVisibility(View.VISIBLE);
                    } else if (button == rightButton) {
                        controlBg.setVisibility(View.VISIBLE);
                    } else if (button == upButton) {
                        controlBg.setVisibility(View.VISIBLE);
                        controlBgUp.setVisibility(View.VISIBLE);
                    } else if (button == downButton) {
                        controlBg.setVisibility(View.VISIBLE);
                        controlBgDown.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    controlBg.setVisibility(View.VISIBLE);
                    if (button == leftButton) {
                        controlBgLeft.setVisibility(View.GONE);
                    } else if (button == rightButton) {
                        controlBgRight.setVisibility(View.GONE);
                    } else if (button == upButton) {
                        controlBgUp.setVisibility(View.GONE);
                    } else if (button == downButton) {
                        controlBgDown.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animator.start();
        }
    }

    /**
     * Returns the knob to its layout position and leaves only the base background showing,
     * whatever state a drag or a button left behind.
     */
    private void resetPanPosition() {
        float left = panView.getLeft();
        float top = panView.getTop();

        // With a single value, ObjectAnimator starts from the property's current value, so the
        // knob glides home over 100 ms from wherever it was dragged.
        ObjectAnimator xAnimation = ObjectAnimator.ofFloat(panView, "x", new float[]{left});
        xAnimation.setDuration(100);
        xAnimation.start();
        ObjectAnimator yAnimation = ObjectAnimator.ofFloat(panView, "y", new float[]{top});
        yAnimation.setDuration(100);
        yAnimation.start();

        controlBg.setVisibility(View.VISIBLE);
        controlBgUp.setVisibility(View.GONE);
        controlBgDown.setVisibility(View.GONE);
        controlBgRight.setVisibility(View.GONE);
        controlBgLeft.setVisibility(View.GONE);
    }


    /**
     * Unlike animatePanToButton, the knob stays at the target and the highlight stays visible
     * until a release calls resetPanPosition.
     */
    private void movePanToButton(ImageButton button) {
        float position = getPanTargetPosition(button);

        ObjectAnimator animator = null;

        if (button == leftButton || button == rightButton) {
        } else if (button == upButton) {
            controlBgUp.setVisibility(View.VISIBLE);
            // A single target value animates from the knob's current y, so a long press after a
            // drag still ends at the button.
            animator = ObjectAnimator.ofFloat(panView, "y", new float[]{position});
        } else if (button == downButton) {
            controlBgDown.setVisibility(View.VISIBLE);
            animator = ObjectAnimator.ofFloat(panView, "y", new float[]{position});
        }

        if (animator != null) {
            animator.setDuration(100);
            animator.start();
        }

        controlBg.setVisibility(View.VISIBLE);
    }

    /**
     * Returns an x coordinate for the left and right buttons and a y coordinate for the up and
     * down buttons, so callers must animate the matching property.
     */
    private float getPanTargetPosition(ImageButton button) {
        if (button == rightButton) {
            return rightButton.getRight() - panView.getWidth() + 30;
        } else if (button == leftButton) {
            return leftButton.getX();
        } else if (button == upButton) {
            return upButton.getY();
        } else if (button == downButton) {
            // The knob's bottom edge is placed 30 px below the button's bottom: with a button
            // bottom of 400 and a knob height of 120, the knob's y becomes 400 − 120 + 30 = 310.
            return downButton.getBottom() - panView.getHeight() + 30;
        }

        // Any other button gets 0.
        return 0;
    }


}
