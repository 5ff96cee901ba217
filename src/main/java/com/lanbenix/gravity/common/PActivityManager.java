/*
 * Keeps a process-wide singleton stack of Activity instances, with the most recently pushed one on
 * top. push creates the static stack lazily; pop, endSpecial and finishAllExceptSpecial use it
 * without a null check, so push has to run first. current and finishAll treat a missing stack as
 * empty. The pop methods only remove entries, while endSpecial and the finish methods also call
 * finish on each activity they drop.
 */
package com.lanbenix.gravity.common;

import android.app.Activity;

import java.util.Stack;

//activity 管理
public class PActivityManager {
    private static PActivityManager activityManager;
    private static Stack<Activity> activityStack;

    private PActivityManager() {
    }

    public static PActivityManager getInstance() {
        if (activityManager == null) {
            activityManager = new PActivityManager();
        }
        return activityManager;
    }

    /**
     * 从栈中移除一个Activity
     */
    public void pop(Activity activity) {
        if (activity != null) {
            // Stack.remove(Object) removes only the first equal entry, so an activity pushed twice
            // leaves one copy behind.
            activityStack.remove(activity);
        }
    }

    /**
     * 结束指定的Activity
     */
    public void endSpecial(Activity activity) {
        if (activity != null) {
            activity.finish();
            activityStack.remove(activity);
        }
    }

    /**
     * 获取当前Activity
     */
    public Activity current() {
        if (activityStack == null || activityStack.empty()) {
            return null;
        }
        // lastElement is the top of the stack, the same element Stack.peek would return.
        return activityStack.lastElement();
    }

    /**
     * 入栈
     */
    public void push(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        if (activity != null) {
            activityStack.add(activity);
        }
    }


    // 从栈顶移除Activity,直到遇到指定的Activity
    public void popAllExceptSpecial(Class<? extends Activity> cls) {
        // Stops at the first activity of class cls counting from the top, leaving it and
        // everything below in place; if none matches, the stack ends empty.
        while (true) {
            Activity activity = current();
            if (activity == null) {
                break;
            }
            if (activity.getClass().equals(cls)) {
                break;
            }
            pop(activity);
        }
    }


    // 结束指定Activity之外的其他有activity
    public void finishAllExceptSpecial(Class<? extends Activity> cls) {
        // Activities of class cls are set aside and put back in their order, and all others are
        // finished, so the stack ends holding only the kept ones.
        Stack<Activity> kept = new Stack<Activity>();
        while (!activityStack.empty()) {
            Activity activity = current();
            if (activity.getClass().equals(cls)) {
                // Inserting at index 0 while walking down from the top restores the original
                // order. For example, with stack [A1, B, A2] and cls A: A2 is kept, B is finished,
                // and A1 goes in front, giving [A1, A2].
                kept.add(0, activity);
                pop(activity);
                continue;
            }
            // endSpecial both finishes and removes the activity, so each pass shrinks the stack
            // and the loop ends.
            endSpecial(activity);
        }
        activityStack.addAll(kept);
    }

    /**
     * 结束所有Activity
     */
    public void finishAll() {
        while (true) {
            if (activityStack == null || activityStack.empty()) {
                break;
            }
            Activity activity = current();
            // Each endSpecial call removes the current top, so the loop ends once the stack is
            // empty.
            endSpecial(activity);
        }
    }
}
