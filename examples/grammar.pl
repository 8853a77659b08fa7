% A tiny grammar in the shape belratia's queries need. Make a saved state of it with
%   java -Dusejline=false -jar target/belratia.jar --goal "'\$save_program'('grammar.sav')" examples/grammar.pl < /dev/null

% lex(Word, FS): the lexicon.
lex(kim, word(np, sg)).
lex(sandy, word(np, sg)).
lex(dogs, word(np, pl)).
lex(sleeps, word(v, sg)).
lex(sleep, word(v, pl)).

% rec(Words, FS): FS is a parse of the sentence; an unknown word is an error.
rec(Words, _) :- member(W, Words), \+ lex(W, _), throw(ale(unk_word(W))).
rec([S, V], phrase([S, V], Num)) :- lex(S, word(np, Num)), lex(V, word(v, Num)).

% fs_to_tree(FS, Tree, Vars): FS as the front end draws it; tag N of Tree stands for the
% value in the N-th argument of Vars.
fs_to_tree(word(Cat, Num), '$MGST'(word(cat-'$ATOM'(Cat), agr-'$VAR'(0))), vars(v(0, '$MGST'(Num)))).
fs_to_tree(phrase(Words, Num),
           '$MGST'(phrase(phon-Phon, subj-'$MGST'(word(agr-'$VAR'(0))), head-'$MGST'(word(agr-'$VAR'(0))))),
           vars(v(0, '$MGST'(Num)))) :-
    phon(Words, Phon).

phon([], e_list).
phon([W|Ws], ne_list(hd-'$ATOM'(W), tl-T)) :- phon(Ws, T).
