/*
 * Plays sound effects and background music, with separate sound and music switches saved in
 * preferences. Loading happens in two phases. loadPaths queues every sound and music file on the
 * shared asset manager. load runs after the asset manager finishes; it reads the preferences,
 * fetches the loaded objects and fills the effect table. Music switches between one looping menu
 * track and one of two game tracks picked by trackIndex. playSound and updateMusic read fields
 * that load sets, so load must run before either is used.
 */
package com.galravo.core;

import com.galravo.monsterbubble.GameApp;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.MathUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

public final class SoundManager {

    /**
     * Every constant here has a path in loadPaths, so each can be played once load has run.
     */
    public enum SoundEffect{
        Click,
        Pop, Explosion, Thunder,
        Complete, Break,
        Coin,
        LetGo, LetGo2, Shoot1,
        Fail, Monster_Fail,
        TargetComplete, GameOver, Win,
        VoiceCool, VoiceHaha,
        Swap,
        BatAppear
    }
    public enum MusicScene{
        Menu, Play
    }

    private static SoundManager instance;
    private boolean soundOn;
    private boolean musicOn;
    private Music menuTrack;

    private ArrayList<Music> gameTracks;
    /**
     * Chooses the game track that updateMusic acts on. Only load and pickRandomTrack set it, so it
     * stays between 0 and size-1.
     */
    private int trackIndex;

    private Hashtable<SoundEffect, Sound> sounds;
    /**
     * Filled by loadPaths and emptied by load once the sounds have been fetched.
     */
    private Hashtable<SoundEffect,String> soundPaths;

    public static SoundManager getInstance(){
        if(instance == null)
            instance = new SoundManager();
        return instance;
    }

    /**
     * Only queues the files. They are ready only after the asset manager's update or finishLoading
     * reports completion, and load must not run before then.
     */
    public void loadPaths(){

        soundPaths = new Hashtable<SoundEffect, String>();
        soundPaths.put(SoundEffect.Click, "sounds/click.ogg");
        soundPaths.put(SoundEffect.Pop, "sounds/pop.ogg");
        soundPaths.put(SoundEffect.Explosion, "sounds/explosion.ogg");
        soundPaths.put(SoundEffect.Thunder, "sounds/thunder.ogg");

        soundPaths.put(SoundEffect.Complete, "sounds/complete.ogg");
        soundPaths.put(SoundEffect.Break, "sounds/break.ogg");
        soundPaths.put(SoundEffect.Coin, "sounds/coin.ogg");
        soundPaths.put(SoundEffect.LetGo, "sounds/let_go_hlw0.ogg");
        soundPaths.put(SoundEffect.LetGo2, "sounds/let_go_hlw1.ogg");
        soundPaths.put(SoundEffect.Shoot1, "sounds/shoot1.ogg");
        soundPaths.put(SoundEffect.Swap, "sounds/swap1.ogg");
        soundPaths.put(SoundEffect.VoiceCool, "sounds/voice_cool.ogg");
        soundPaths.put(SoundEffect.VoiceHaha, "sounds/voice_kidhaha.ogg");

        soundPaths.put(SoundEffect.Fail, "sounds/fail.ogg");
        soundPaths.put(SoundEffect.Monster_Fail, "sounds/monster_fail.ogg");
        soundPaths.put(SoundEffect.TargetComplete, "sounds/target_achieved.ogg");
        soundPaths.put(SoundEffect.GameOver, "sounds/game_over.ogg");
        soundPaths.put(SoundEffect.Win, "sounds/win.ogg");
        soundPaths.put(SoundEffect.BatAppear, "sounds/bat_appear.ogg");

        for(String path : soundPaths.values())
            GameApp.assets.load(path, Sound.class);

        GameApp.assets.load("sounds/background1.ogg", Music.class);
        GameApp.assets.load("sounds/background2.ogg", Music.class);
        GameApp.assets.load("sounds/menu_background1.ogg", Music.class);
    }

    public void load(){

        // Both switches default to on when no preference has been saved.
        musicOn = GameApp.prefs.getBoolean("Music", true);
        soundOn = GameApp.prefs.getBoolean("Sound", true);

        menuTrack = GameApp.assets.get("sounds/menu_background1.ogg", Music.class);
        trackIndex = 0;
        gameTracks = new ArrayList<Music>();
        gameTracks.add(GameApp.assets.get("sounds/background1.ogg", Music.class));
        gameTracks.add(GameApp.assets.get("sounds/background2.ogg", Music.class));

        sounds = new Hashtable<SoundEffect, Sound>();
        for(Map.Entry<SoundEffect, String> entry : soundPaths.entrySet())
            sounds.put(entry.getKey(), GameApp.assets.get(entry.getValue(), Sound.class));
        // Because the paths are cleared here, a second call to load would rebuild the effect table
        // from an empty map and leave it empty.
        soundPaths.clear();

    }

    public void pickRandomTrack(){
        // MathUtils.random with int bounds includes both ends, so with two tracks the index is 0
        // or 1. Call this while game music is stopped, because updateMusic checks only the newly
        // selected track.
        trackIndex = MathUtils.random(0, gameTracks.size() - 1);
    }

    /**
     * When on is true and music is enabled, the named scene's track starts looping and the other
     * scene's track stops. When on is false, only the named scene's track stops, whatever musicOn
     * says. When music is disabled, on being true does nothing.
     */
    public void updateMusic(MusicScene scene, boolean on){
        if(on) {
            if (musicOn) {
                if (scene == MusicScene.Menu) {
                    if (gameTracks.get(trackIndex).isPlaying())
                        gameTracks.get(trackIndex).stop();
                    if (!menuTrack.isPlaying()) {
                        menuTrack.setLooping(true);
                        menuTrack.play();
                    }
                }else if(scene == MusicScene.Play){
                    if (menuTrack.isPlaying())
                        menuTrack.stop();
                    if(!gameTracks.get(trackIndex).isPlaying()){
                        gameTracks.get(trackIndex).setLooping(true);
                        gameTracks.get(trackIndex).play();
                    }
                }
            }
        }else {
            if(scene == MusicScene.Menu) {
                if (menuTrack.isPlaying())
                    menuTrack.stop();
            }else if(scene == MusicScene.Play){
                if (gameTracks.get(trackIndex).isPlaying())
                    gameTracks.get(trackIndex).stop();
            }
        }
    }

    /**
     * Returns the Sound that was played so the caller can adjust it. Returns null when sound is
     * off or the effect has no entry, for example before load or after clear.
     */
    public Sound playSound(SoundEffect effect){
        if(!soundOn)
            return null;
        if(sounds.containsKey(effect)) {
            sounds.get(effect).play();
            return sounds.get(effect);
        }
        return null;
    }

    public void toggleMusic(){
        musicOn = !musicOn;
        // The new value is written and flushed at once, so the choice survives a restart.
        GameApp.prefs.putBoolean("Music", musicOn);
        GameApp.prefs.flush();
    }

    public boolean isMusicOn(){
        return musicOn;
    }

    public void toggleSound(){
        soundOn = !soundOn;
        GameApp.prefs.putBoolean("Sound", soundOn);
        GameApp.prefs.flush();
    }

    public boolean isSoundOn(){
        return soundOn;
    }

    /**
     * Only empties the table without disposing the Sound objects. After this, playSound returns
     * null for every effect.
     */
    public void clear(){
        if(sounds != null)
            sounds.clear();
    }

    public void onPause(boolean pause){
        if(pause){
            boolean sound = soundOn;
        }
    }
}
