/*
 * Keeps one lazily created manager that builds each screen on first request, caches it by its enum
 * ordinal and hands it to the game. Until setGame is called, show returns without doing anything.
 * dispose releases every cached screen and drops the singleton, so the next getInstance starts
 * with an empty cache and no game set.
 */
package com.galravo.core;

import com.galravo.monsterbubble.GameApp;
import com.galravo.screens.ActionScreen;
import com.galravo.screens.ArcadeScreen;
import com.galravo.screens.LevelScreen;
import com.galravo.screens.LoadingScreen;
import com.galravo.screens.MainScreen;
import com.galravo.screens.QuitScreen;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.utils.IntMap;

public final class ScreenManager {
    private GameApp game;
    private IntMap<Screen> screenCache;
    private static ScreenManager instance;
    private ScreenManager(){
        screenCache = new IntMap<Screen>();
    }
    public static ScreenManager getInstance(){
        if(instance == null)
            instance = new ScreenManager();
        return instance;
    }

    public void setGame(GameApp game) {
        this.game = game;
    }

    /**
     * Each id is created once and later calls reuse that instance, so a screen keeps its state
     * when the player leaves and comes back. For example, calling show(MAIN) twice runs the
     * MainScreen constructor only once.
     */
    public void show(ScreenId id){
        if(game == null)
            return;
        if(!screenCache.containsKey(id.ordinal()))
            screenCache.put(id.ordinal(), id.create());
        game.setScreen(screenCache.get(id.ordinal()));
    }
    public GameApp getGame(){
        return game;
    }
    public void dispose(){
        for(Screen s : screenCache.values())
            s.dispose();
        screenCache.clear();
        // After the static reference is cleared, the next getInstance builds a new manager whose
        // game stays null until setGame runs again.
        instance = null;
    }
    /**
     * Each constant builds its own screen type, and its ordinal is the cache key used by show.
     */
    public enum ScreenId{
        LOADING{
            @Override
            public Screen create() {
                return new LoadingScreen();
            }
        },
        MAIN{
            @Override
            public Screen create(){
                return new MainScreen();
            }
        },
        LEVEL{
            @Override
            public Screen create(){
                return new LevelScreen();
            }
        },
        ARCADE_GAME{
            @Override
            public Screen create(){
                return new ArcadeScreen();
            }
        },
        ACTION_GAME{
            @Override
            public Screen create(){
                return new ActionScreen();
            }
        },
        QUIT{
            @Override
            public Screen create(){
                return new QuitScreen();
            }
        };
        public abstract Screen create();
    }
}
