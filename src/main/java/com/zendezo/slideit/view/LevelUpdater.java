/*
 * Drives the microphone level image while the view is listening, running on the view's handler and
 * reposting itself every 50 ms until the state leaves LISTENING. Each tick it adapts the view's
 * minimum and maximum levels from recent readings, then maps the current reading onto that range
 * to pick one of the level drawables.
 */
package com.zendezo.slideit.view;

import android.graphics.drawable.Drawable;

/***
 * Runnable for updating speach input view level view.
 * 
 *
 */
class LevelUpdater implements Runnable {

    final SpeechInputView view;

    LevelUpdater(SpeechInputView view) {
        this.view = view;
    }
    
    public void run() {
        
        try {
            
            if(view.state == RecognizerState.LISTENING) {
            
                // If we're under the minimum level, adapt it to the average of such readings
                if ( view.minLevel > view.currentLevel 
                        && view.currentLevel > 0 
                        && view.lastLevel != view.currentLevel ) {
                    
                    // Remembering the last counted reading keeps the same value from being counted
                    // again on every 50 ms tick when no new level has been set.
                    view.lastLevel = view.currentLevel;
                    
                    view.levelSum += view.lastLevel;
                    view.levelCount++;
                    
                    // After three distinct low readings, their average becomes the new minimum;
                    // for example, 10, 12 and 14 give 12.
                    if ( view.levelCount >= 3 ) {
                        
                        float avg= view.levelSum / view.levelCount;
                        
                        view.minLevel = avg;
                        
                        view.levelSum = 0;
                        view.levelCount = 0;
                    }
                }
                
                // If we're over the maximum level, update this value as well
                if ( view.maxLevel < view.currentLevel && view.lastMaxLevel != view.currentLevel ) {
                    
                    // Same averaging as above but for readings above the maximum, so the ceiling
                    // rises after three distinct loud readings.
                    view.lastMaxLevel = view.currentLevel;
                    
                    view.maxLevelSum += view.lastMaxLevel;
                    view.maxLevelCount++;
                    
                    if ( view.maxLevelCount >= 3 ) {
                        
                        float avg = view.maxLevelSum / view.maxLevelCount;
                        
                        view.maxLevel = avg;
                        
                        view.maxLevelSum = 0;
                        view.maxLevelCount = 0;
                    }
                }

                // Compute the level and clamp to the range [0, levelDrawables.size() - 1]
                float min = view.minLevel;
                float max = view.maxLevel;
                float range = max - min;
                // For example, min 15, max 30 and current 22.5 give p = 0.5. If min equals max, p
                // is infinite or NaN; the int cast and clamp below turn these into the last or
                // first index.
                float p = (view.currentLevel - min) / range;
                
                int drawables = view.levelDrawables.size() - 1;
                // With seven drawables, p = 0.5 gives t = 3.
                int t = (int)(p * drawables);
                
                int levelIndex = Math.min( Math.max( 0, t ), drawables );
                
                // The image is replaced only when the index changes.
                if ( levelIndex != view.currentLevelIndex ) {
                    
                    view.levelView.setImageDrawable( (Drawable)view.levelDrawables.get( levelIndex ) );
                    view.currentLevelIndex = levelIndex;
                }
                
                // Rescheduling only inside the LISTENING branch and the try block means a state
                // change or any exception ends the loop.
                view.handler.postDelayed(view.levelUpdater, 50); 
            }
        } catch(Exception e) {
        }
    }
};
