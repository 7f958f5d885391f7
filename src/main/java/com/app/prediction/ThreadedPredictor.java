/*
 * An editable model that can be used at once over empty tries, while a daemon thread named after
 * the engine runs PredictorTask. That task replaces the model's words and letters when loading
 * succeeds.
 */
package com.app.prediction;

import com.welrorel.model.EditableModel;
import com.telmevan.tiny.TinyTrie;
import com.telmevan.weighted.PrioritizedTrie;
import com.telmevan.weighted.levels.LevelTrie;
import com.telmevan.weighted.levels.MultiLevelTrie;

public class ThreadedPredictor extends EditableModel {

  // Starts with empty models and loads the real ones on a daemon thread
  public ThreadedPredictor(Predictor engine, String sessionId, ResultListener listener) {
    super(new TinyTrie(new NullTrie((byte) 0)),
        new PrioritizedTrie(new MultiLevelTrie(new LevelTrie[] {new NullGraph((byte) 0)})));
    Thread thread = new Thread(new PredictorTask(this, engine, sessionId, listener));
    thread.setName(engine.getName());
    // A daemon thread does not keep the JVM running if loading is still in progress at exit.
    thread.setDaemon(true);
    thread.start();
  }
}
