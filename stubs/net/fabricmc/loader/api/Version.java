// Stand-in for Fabric loader's Version.
package net.fabricmc.loader.api;

public interface Version {
    String getFriendlyString();
}
