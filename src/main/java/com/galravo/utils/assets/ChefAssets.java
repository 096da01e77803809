package com.galravo.utils.assets;

public class ChefAssets extends com.galravo.utils.Initializer.ChefAssets {
}
