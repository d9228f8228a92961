/*
 * Holds a cache flag, a PathsModel, four string values and a list of AssetModel, each fixed once
 * at construction.
 */
package com.dratavia.kidreading.basic.bean

class ManifestModel(enable_cache: Boolean, paths: PathsModel, initial_url: String, initial_manifest: String, res_manifest: String, content_manifest: String, assets: List<AssetModel>) {
    val enable_cache: Boolean
    val paths: PathsModel
    val initial_url: String
    val initial_manifest: String
    val res_manifest: String
    val content_manifest: String
    val assets: List<AssetModel>

    /**
     * Each parameter shares its property's name, so this is needed to reach the property.
     */
    init {
        this.enable_cache = enable_cache
        this.paths = paths
        this.initial_url = initial_url
        this.initial_manifest = initial_manifest
        this.res_manifest = res_manifest
        this.content_manifest = content_manifest
        this.assets = assets
    }

}
