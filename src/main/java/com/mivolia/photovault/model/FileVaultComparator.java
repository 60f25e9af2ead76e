/*
 * Orders FileVault entries by their numeric size or date. An integer sort code, fixed at
 * construction, picks the field and the direction.
 */
package com.mivolia.photovault.model;

import java.util.Comparator;

public class FileVaultComparator implements Comparator<FileVault> {

    int sortType;

    public FileVaultComparator(int sort) {
        this.sortType = sort;
    }

    // 3: largest first, 2: smallest first, 5: newest first, otherwise oldest first
    @Override
    public int compare(FileVault fileVault, FileVault fileVault1) {
        if(sortType == 3){
            long sizeA = fileVault.getSizeLong();
            long sizeB = fileVault1.getSizeLong();
            // Longs are compared directly rather than subtracted and cast to int, which could
            // overflow or lose the sign. Example with code 3: sizes 10 and 20 return 1, so the
            // size-20 entry sorts first.
            return sizeA > sizeB ? -1 : (sizeA == sizeB ? 0 : 1);
        }
        else if(sortType == 2){
            // The operands are swapped, which reverses the order. With code 2, sizes 10 and 20
            // return -1, so the size-10 entry sorts first.
            long sizeA = fileVault1.getSizeLong();
            long sizeB = fileVault.getSizeLong();
            return sizeA > sizeB ? -1 : (sizeA == sizeB ? 0 : 1);
        }
        else if(sortType == 5){
            long sizeA = fileVault.getDateLong();
            long sizeB = fileVault1.getDateLong();
            return sizeA > sizeB ? -1 : (sizeA == sizeB ? 0 : 1);
        }
        else {
            // Every other code, including 0 or an unknown value, ends up here and gives
            // oldest-first order.
            long sizeA = fileVault1.getDateLong();
            long sizeB = fileVault.getDateLong();
            return sizeA > sizeB ? -1 : (sizeA == sizeB ? 0 : 1);
        }
    }
}
