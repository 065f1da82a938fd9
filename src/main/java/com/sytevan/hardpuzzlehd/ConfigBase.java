/*
 * Empty base type; DifficultyConfig extends it and adds only static tables.
 */
package com.sytevan.hardpuzzlehd;

public class ConfigBase {
}
