package com.galravo.utils.assets;

public class ButtonAtlas extends com.galravo.utils.Initializer.ButtonAtlas {
}
