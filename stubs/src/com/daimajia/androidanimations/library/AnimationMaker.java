// Stand-in for AnimationMaker of the view-animations library: the served library
// (com.daimajia.androidanimations:library) starts its animations from YoYo, under another name.
package com.daimajia.androidanimations.library;

public class AnimationMaker {

    public static YoYo.AnimationComposer with(Techniques technique) {
        return YoYo.with(technique);
    }
}
