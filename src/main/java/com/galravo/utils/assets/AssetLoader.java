package com.galravo.utils.assets;

public class AssetLoader extends com.galravo.utils.Initializer.AssetLoader {
}
