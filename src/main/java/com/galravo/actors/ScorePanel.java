/*
 * A panel showing best scores for one game mode and level as a row of entries, each with avatar,
 * frame, score and name. build needs the panel on a stage and sized, since it reads the stage
 * width and its own size. Without a login it shows a single Guest entry with the locally stored
 * score and, if asked, a login button whose completion calls onLogin and then loadLeaderboard. The
 * game answers a leaderboard request by calling onSummary, which rebuilds the table.
 */
package com.galravo.actors;

import com.galravo.core.ScreenManager;
import com.galravo.events.GameListener;
import com.galravo.utils.Initializer;
import com.galravo.monsterbubble.GameApp;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.util.ArrayList;
import java.util.List;

public class ScorePanel extends Group implements GameListener.SummaryListener {

    private Table table;
    private FacebookButton facebookButton;
    private int gameMode, level;

    public ScorePanel(int gameMode, int level) {
        this.gameMode = gameMode;
        this.level = level;
    }

    public void build(boolean showFB, GameListener.CompletionListener onLogin) {
        addActor(new TiledGroup(
                Initializer.buttonAtlas.findRegion("fb_panel_bg"),
                getStage().getWidth(), 162
        ));

        RegionActor bestScoreTitle = new RegionActor(Initializer.buttonAtlas.findRegion("fb_panel_best_score"));
        // Centered horizontally with its top 8 px above the panel's top edge, so the panel's size
        // must be set before build.
        bestScoreTitle.setPosition((getWidth()-bestScoreTitle.getWidth())/2, getHeight()-bestScoreTitle.getHeight()+8);
        addActor(bestScoreTitle);

        table = new Table();
        // The 80 px top padding keeps entries below the title.
        table.padTop(80);
        table.padLeft(20);
        table.left();

        ScrollPane scroller = new ScrollPane(table);
        Table container = new Table();
        container.setFillParent(true);
        container.add(scroller).fill().expand();

        addActor(container);

        facebookButton = null;
        if(!ScreenManager.getInstance().getGame().isLoggedIn()) {
            List<String> users = new ArrayList<String>();
            users.add("Guest");

            List<Integer> scores = new ArrayList<Integer>();
            scores.add(GameApp.prefs.getInteger(gameMode + "_Score" + level, 0));

            // The same list is given as ids and names, so the entry is named Guest and its avatar
            // skips any download.
            onSummary(users, scores, users);

            if(showFB) {
                Group fbGroup = new Group();

                // A null disabled icon makes the button hide itself after login.
                facebookButton = new FacebookButton(
                    Initializer.buttonAtlas.findRegion("btn_facebook"), null,
                    new GameListener.CompletionListener() {
                        @Override
                        public void onComplete() {
                            if(onLogin != null) onLogin.onComplete();
                            loadLeaderboard();
                        }
                    });
                fbGroup.addActor(facebookButton);
                facebookButton.setPosition(0, -23);

                // A height of 0 keeps the button's cell from adding height; the button sits 23 px
                // below its group.
                table.add(fbGroup).expandX().height(0);
            }
        }
    }

    @Override
    public void onSummary(List<String> ids, List<Integer> scores, List<String> names) {

        // Removes earlier entries, the login button's cell included.
        table.clearChildren();
        String myID = GameApp.prefs.getString("UserName");
        // With an empty result the lists passed in get one entry for the stored user name with the
        // local score.
        if(ids.size() == 0) {
            ids.add(myID);
            scores.add(GameApp.prefs.getInteger(gameMode + "_Score" + level, 0));
            names.add(GameApp.prefs.getString("FullName"));
        }

        for(int i = 0; i < ids.size(); i++) {
            ids.get(i).equals(myID);
            String username = names.get(i);

            Group scoreGroup = new Group();

            FacebookAvatar avatar = new FacebookAvatar(
                ids.get(i), Initializer.buttonAtlas.findRegion("fb_user"), 72, 72
            );
            avatar.setPosition(6, 8);
            scoreGroup.addActor(avatar);

            RegionActor avatarFrame = new RegionActor(Initializer.buttonAtlas.findRegion("fb_frame"));
            avatarFrame.setPosition(0, 2);
            scoreGroup.addActor(avatarFrame);

            LabelActor scoreText = new LabelActor(
                "" + String.valueOf(scores.get(i)),
                GameApp.assets.get("fonts/play_target.fnt", BitmapFont.class)
            );
            scoreText.setPosition(90, 27);
            scoreGroup.addActor(scoreText);

            BitmapFont font;
            // Names of 14 or more characters keep their first 10 and gain "..."; a 16-character
            // name shows as 13 characters, while names of 11 to 13 stay whole.
            if(username.length() >= 14) {
                username = username.substring(0, 10) + "...";
            }
            font = GameApp.assets.get("fonts/fb_username.fnt", BitmapFont.class);
            // The scale is set on the font held by the asset manager, so it applies wherever that
            // font is drawn.
            font.getData().setScale(0.85f);

            LabelActor usernameText = new LabelActor(username, font);
            usernameText.setPosition(0, -19);
            scoreGroup.addActor(usernameText);

            // No row() call is made, so all entries share one table row and the scroll pane
            // scrolls them sideways.
            table.add(scoreGroup).width(210);
        }
    }

    public void loadLeaderboard() {
        ScreenManager.getInstance().getGame().loadLeaderboard(gameMode, level, this);
    }
}
