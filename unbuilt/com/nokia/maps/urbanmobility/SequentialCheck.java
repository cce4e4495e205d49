/*
 * Runs application-context checks one at a time, starting the next only after the previous one
 * reports success, and stops at the first failure. Results arrive through a and b, which re-post
 * work to TaskScheduler. runNextCheck must be called once to start the sequence.
 */
package com.nokia.maps.urbanmobility;

import com.nokia.maps.ApplicationContextImpl;
import com.nokia.maps.TaskScheduler;
import com.nokia.maps.annotation.InternalNative;

import java.util.Stack;

/**
 * Runs a series of application context checks one after another.
 */
public abstract class SequentialCheck implements ApplicationContextImpl.CheckCallback {

    public Stack<Integer> pendingChecks = new Stack<>();

    public SequentialCheck(int[] checks) {
        for(int check: checks) {
            // Pushing onto a stack reverses the order, so checks {1, 2, 3} run as 3, 2, 1.
            pendingChecks.push(check);
        }
    }

    // A check passed: continue with the next one.
    @Override
    @InternalNative
    public void a() {
        TaskScheduler.post(new Runnable() {
            @Override
            public void run() {
                runNextCheck();
            }
        });

    }

    // A check failed: stop and report it.
    @Override
    @InternalNative
    public void b() {
        TaskScheduler.post(new Runnable() {
            @Override
            public void run() {
                onCheckFailed();
            }
        });
    }

    public void runNextCheck() {
        // An empty stack means every check passed, including the case where none were given.
        if (pendingChecks.isEmpty()) {
            onChecksPassed();
        } else {
            ApplicationContextImpl.getInstance().check(pendingChecks.pop(), this);
        }
    }

    public abstract void onCheckFailed();

    public abstract void onChecksPassed();


}
