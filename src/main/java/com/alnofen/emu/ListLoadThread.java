/*
 * Loads the game list on a worker thread, in dependency order: file setup, the last ROM directory,
 * the title map from listcn.txt, driver ROMs and titles, then a directory scan that feeds
 * buildGameList.
 */
package com.alnofen.emu;

import rombrowser.file.scan.RomScanner;

import java.io.File;

class ListLoadThread extends Thread {
   final GameListAct list;
   ListLoadThread(GameListAct act) {
      this.list = act;
   }

   @Override
   public void run() {
      AppConfig.initFiles(this.list);
      this.list.romDir = AppConfig.getLastDir(this.list);
      this.list.loadTitleMap(AppConfig.infoDir + "listcn.txt");
      AppConfig.loadDriverRoms(this.list);
      RomScanner.loadTitles(this.list, AppConfig.isChineseLocale, this.list.titleMap);
      // romDir and showHidden must already be set, since the scan reads both.
      this.list.romFiles = RomScanner.scan(new File(this.list.romDir), this.list.showHidden);
      this.list.buildGameList(this.list.romFiles);
   }
}
